/*
 * Collects the fields of a new hall booking in a BrandSheet and hands them to saveBookingFromSheet
 * when the action is pressed. Each field keeps its own remembered state. The date starts from the
 * day passed in, and the times default to 18:00–20:00. The save runs in a coroutine from
 * rememberCoroutineScope, which is cancelled if the sheet leaves the composition.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/** Formulář nové akce v sále; onDone zavírá (po uložení i bez něj). */
@Composable
internal fun AddBookingSheet(hall: HallModel, day: String, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val eventType = remember { mutableStateOf("seminar") }
    val date = remember { mutableStateOf(day) }
    val start = remember { mutableStateOf("18:00") }
    val end = remember { mutableStateOf("20:00") }
    val cleanup = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The action is enabled only for a non-blank name, so a name of only spaces is refused.
    // working is set to true before the launch, so the button shows loading at once.
    BrandSheet(
        title = "Přidat akci",
        subtitle = "Rezervace sálu",
        onDismiss = onDone,
        actionLabel = "Přidat akci",
        enabled = name.value.isNotBlank(),
        loading = working.value,
        onAction = {
            working.value = true
            scope.launch {
                // The MutableState holders are passed rather than their values, so
                // saveBookingFromSheet reads the latest input and can write working and error
                // back.
                saveBookingFromSheet(hall, name, date, start, end, eventType, note, cleanup, working, error, onDone)
            }
        },
    ) {
        AddBookingSheetNameFields(name, eventType)
        AddBookingSheetDateTimeFields(date, start, end)
        AddBookingSheetCleanupNote(cleanup, note)
        error.value?.let { ErrorBanner(it) }
    }
}
