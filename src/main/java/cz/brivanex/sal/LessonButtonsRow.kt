/*
 * Builds a row of two buttons that reject or confirm one trainer lesson. Each button passes the
 * lesson, the scope and the shared calendar, notice, error and selected states to change.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Both buttons call change with the same state and differ only in the action string, "reject" or
 * "confirm".
 */
fun LessonButtonsRow(
    scope: CoroutineScope,
    lesson: TrainerLesson,
    calendar: MutableState<TrainerCalendar?>,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    selected: MutableState<String?>,
): @Composable () -> Unit =
    {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The lambda is remembered per scope and lesson, so a new lesson gets a fresh lambda.
            // The four states are not keys and stay as first captured for that pair.
            SecondaryButton(
                text = "Odmítnout",
                onClick = remember(scope, lesson) {
                    { change(scope, calendar, notice, error, selected, lesson, "reject") }
                },
                modifier = Modifier.weight(1f),
            )
            // weight(1f) on both buttons splits the row width evenly after the 10 dp gap.
            PrimaryButton(
                text = "Potvrdit",
                onClick = remember(scope, lesson) {
                    { change(scope, calendar, notice, error, selected, lesson, "confirm") }
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
