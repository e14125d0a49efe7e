/*
 * Shows one lesson as a card with its requester visible, plus a cancel control that calls change
 * with the "cancel" action for that lesson.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.LessonItem(
    lesson: TrainerLesson,
    scope: CoroutineScope,
    calendar: MutableState<TrainerCalendar?>,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    selected: MutableState<String?>
) {
    LessonCard(lesson, showRequester = true) {
        // Keyed on scope and lesson, so the callback is rebuilt when either changes and otherwise
        // reused across recompositions.
        val onCancel: () -> Unit = remember(scope, lesson) { { change(scope, calendar, notice, error, selected, lesson, "cancel") } }
        CancelLesson(lesson, onCancel)
    }
}
