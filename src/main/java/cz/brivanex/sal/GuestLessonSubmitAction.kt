package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Submit action of the guest lesson sheet.
class GuestLessonSubmitAction(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val trainer: String,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val ninthState: MutableState<*>,
    val onDone: (String) -> Unit,
) : () -> Unit {
    /**
     * trainer sits between the fourth and fifth state to match onGuestLessonSubmit's parameter
     * order. The nine states share one type, so swapping two still compiles.
     */
    override fun invoke() = onGuestLessonSubmit(
        scope, firstState, secondState, thirdState, fourthState, trainer, fifthState, sixthState, seventhState,
        eighthState, ninthState, onDone,
    )
}
