/*
 * Loads the calendar for the currently selected value and passes both result states on to
 * loadCalendar.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

suspend fun loadLessonCalendar(
    selectedState: MutableState<String>,
    calendarState: MutableState<TrainerCalendar?>,
    errorState: MutableState<String?>,
) {
    loadCalendar(selectedState.value, calendarState, errorState)
}
