/*
 * Produces a coroutine body that loads a trainer's calendar into a temporary state and copies it
 * to the shared calendar afterwards.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope

/**
 * The temporary state starts from the current calendar, so an unassigned load leaves it unchanged.
 */
fun LoadCalendarAction(
    selected: MutableState<String?>,
    calendar: MutableState<TrainerCalendar?>,
    error: MutableState<String?>,
): suspend CoroutineScope.() -> Unit =
    {
        // A late reply for a trainer no longer selected is dropped.
        val trainer = selected.value
        val loaded = mutableStateOf(calendar.value)
        loadCalendar(trainer, loaded, error)
        if (selected.value == trainer) calendar.value = loaded.value
    }
