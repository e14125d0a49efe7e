/*
 * Renders the day, time range and note inputs of a guest-lesson sheet. Each input reads and writes
 * one of four caller-owned MutableState values, so the entered data lives with the caller. Content
 * must be called inside a Column because it is a ColumnScope extension. The two time pickers split
 * the row width equally through weight(1f).
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.min

class GuestLessonSheetContent(
    private val dayState: MutableState<String>,
    private val startState: MutableState<String>,
    private val endState: MutableState<String>,
    private val noteState: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        DateField("Den", dayState.value) { dayState.value = it }
        Row(Modifier, Arrangement.spacedBy(12.dp), Alignment.Top) {
            TimePicker(
                "Od", startState.value,
                Modifier.weight(1f),
                {
                    startState.value = it
                    // Keep the end after the start: push it 45 minutes past the new start, at most 23:45
                    if (Dates.minutes(endState.value) <= Dates.minutes(it))
                        // Only a new start moves the end; a value picked in the end picker is kept
                        // as chosen. Example: a start of 1410 minutes gives min(1455, 1425) =
                        // 1425, the 23:45 cap.
                        endState.value = Dates.time(min(Dates.minutes(it) + 45, 23 * 60 + 45))
                },
            )
            TimePicker("Do", endState.value, Modifier.weight(1f), { endState.value = it })
        }
        Field("Poznámka", noteState.value, { noteState.value = it }, placeholder = "nepovinné", singleLine = false, lines = 2)
    }
}
