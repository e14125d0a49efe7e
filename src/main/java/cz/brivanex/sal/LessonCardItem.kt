/*
 * Shows one lesson card without the requester, with a cancel action in its content slot that hands
 * the shared calendar, notice, error and selection states to change.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/** Karta lekce s možností zrušení. */
@Composable
internal fun LessonCardItem(
    lesson: TrainerLesson,
    scope: CoroutineScope,
    calendar: MutableState<TrainerCalendar?>,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    selected: MutableState<String?>,
) {
    LessonCard(lesson = lesson, showRequester = false) {
        // Keyed on scope and lesson, so the same callback instance is kept until either of them
        // changes.
        val onCancel = remember(scope, lesson) {
            { change(scope, calendar, notice, error, selected, lesson, "cancel") }
        }
        CancelLesson(lesson = lesson, onCancel = onCancel)
    }
}
