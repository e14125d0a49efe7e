/*
 * Moves the selection by one week or one month. It gives haptic feedback, records the direction in
 * forward and resets the drag offset.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/** Posune výběr o týden nebo měsíc; direction 1 dopředu, -1 dozadu. */
internal fun calendarCardStep(
    haptics: HapticFeedback,
    onSelect: (String) -> Unit,
    month: Boolean,
    selected: String,
    forward: MutableState<Boolean>,
    drag: MutableFloatState,
    direction: Int,
) {
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    forward.value = direction > 0
    // A week step is 7 days times direction, so -1 goes back 7 days. A month step uses addMonths
    // with the same sign.
    onSelect(if (month) Dates.addMonths(direction.toLong(), selected) else Dates.addDays(7L * direction, selected))
    // The drag is reset after the new date is reported, so the next swipe starts from zero.
    drag.floatValue = 0f
}
