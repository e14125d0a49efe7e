/*
 * Draws the period and course controls of a training sheet, each bound to a caller-owned mutable
 * state, and shows the given training's status as a note when there is one. Which date fields
 * appear depends on both toggles together.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class TrainingSheetPeriodColumn(
    private val training: RecurringTraining?,
    private val hasPeriod: MutableState<Boolean>,
    private val isCourse: MutableState<Boolean>,
    private val validFrom: MutableState<String>,
    private val validUntil: MutableState<String>,
    private val lessonCount: MutableIntState,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(cardScope: ColumnScope) {

        ToggleRow("Jen v určitém období", hasPeriod.value, onChange = { hasPeriod.value = it })
        // Example: with the course toggle on and the period toggle off, only the start date shows.
        if (hasPeriod.value || isCourse.value) {
            DateField("Od", validFrom.value, onValueChange = { validFrom.value = it })
        }
        // A course ends after its lesson count, so it has no end date
        if (hasPeriod.value && !isCourse.value) {
            DateField("Do", validUntil.value, onValueChange = { validUntil.value = it })
        }
        ToggleRow("Kurz na počet lekcí", isCourse.value, onChange = { isCourse.value = it })
        if (isCourse.value) {
            // The range 1..200 is handed to the stepper as the allowed lesson count.
            CountStepper("Lekcí", lessonCount.intValue, 1..200, onValueChange = { lessonCount.intValue = it })
        }
        training?.status?.let { FieldNote(statusText(it)) }
    }
}
