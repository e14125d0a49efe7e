/*
 * Draws a pause toggle and, while it is on, two date fields, writing each edit straight into the
 * three mutable states the caller passes in.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TrainingSheetPauseColumn(
    private val isPaused: MutableState<Boolean>,
    private val pausedFrom: MutableState<String>,
    private val pausedUntil: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(cardScope: ColumnScope) {

        ToggleRow("Pozastavit", isPaused.value, "Trénink v tom období neproběhne.") { isPaused.value = it }
        // The dates are only hidden when the toggle is off, and their stored values stay as they
        // were.
        if (isPaused.value) {
            DateField("Od", pausedFrom.value) { pausedFrom.value = it }
            DateField("Do", pausedUntil.value) { pausedUntil.value = it }
        }
    }
}
