package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Action for a single lesson slot of a trainer's calendar.
class LessonSlotAction(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val calendar: TrainerCalendar,
    val slot: LessonSlot,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val callback: Function1<*, *>,
    val fourthState: MutableState<*>,
) : () -> Unit {
    /**
     * Keep argument order matching onLessonSlotClick. The four states share one type, so a swap
     * still compiles.
     */
    override fun invoke() = onLessonSlotClick(
        scope, firstState, calendar, slot, secondState, thirdState, callback, fourthState,
    )
}
