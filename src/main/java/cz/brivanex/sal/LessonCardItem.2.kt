package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Each card gets its own button row bound to this lesson, so confirm and decline always target the
 * lesson shown.
 */
fun LessonCardItem(
    lesson: TrainerLesson,
    scope: CoroutineScope,
    calendar: MutableState<TrainerCalendar>,
    notice: MutableState<String>,
    error: MutableState<String>,
    selected: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit =
    {
        LessonCard(
            lesson,
            true,
            LessonButtonsRow(scope, lesson, calendar, notice, error, selected),
        )
    }
