package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Passes its arguments straight to lessonsScreenLoadCalendar, unchanged.
 */
private suspend fun reloadCalendar(
    selected: MutableState<String>,
    calendar: MutableState<TrainerCalendar?>,
    error: MutableState<String?>
) {
    lessonsScreenLoadCalendar(selected, calendar, error)
}
