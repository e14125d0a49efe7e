/*
 * Draws the lessons title, using the loaded calendar's trainer name as subtitle unless it is
 * missing or blank, then the lessons switcher.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class LessonsScreenHeader(
    private val session: SessionModel,
    private val calendarState: MutableState<TrainerCalendar?>,
) {
    @Composable
    fun Content() {
        val selected = calendarState.value
        val sub = selected?.trainerName?.takeIf { it.isNotBlank() }
        BrandHeader("Lekce", sub)
        LessonsSwitcher(session)
    }
}
