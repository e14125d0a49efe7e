package cz.brivanex.sal

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback

/**
 * Runs the calendar card action with the values it captured.
 */
class CalendarCardHapticAction(
    private val haptic: HapticFeedback,
    private val onAction: (CalendarInteractionFeedback) -> Unit,
    private val enabled: Boolean,
    private val label: String,
    private val state: MutableState<CalendarInteractionFeedback>,
    private val progress: MutableFloatState,
) : () -> Unit {
    /**
     * Enabled and label stay as built, whereas state and progress are shared holders whose
     * contents can change between calls.
     */
    override fun invoke() {
        calendarCardAction(haptic, onAction, enabled, label, state, progress)
    }
}
