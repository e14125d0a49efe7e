package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Packages loadCalendar as a block that scope.launch can run directly.
 */
fun LoadCalendarAction(
    selected: MutableState<String?>,
    calendar: MutableState<TrainerCalendar?>,
    error: MutableState<String?>,
): suspend CoroutineScope.() -> Unit =
    {
        loadCalendar(selected.value, calendar, error)
    }
