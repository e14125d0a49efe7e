package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Passes the selected trainer and its states to loadCalendar.
 */
private suspend fun reloadCalendar(
    selected: MutableState<String>,
    calendar: MutableState<TrainerCalendar?>,
    error: MutableState<String?>
) {
    loadCalendar(selected.value, calendar, error)
}
