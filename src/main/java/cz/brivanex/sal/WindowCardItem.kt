package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Karta okna trenéra s akcí smazání. */
@Composable
internal fun WindowCardItem(
    window: TrainerWindow,
    deletingWindow: MutableState<TrainerWindow?>,
) {
    // `remember(window)` drží tutéž instanci callbacku, dokud se okno nemění.
    val onDelete = remember(window) { { deletingWindow.value = window } }
    // Delete only stores this window in deletingWindow; this composable removes nothing itself.
    TrainerWindowCard(window = window, onDelete = onDelete)
}
