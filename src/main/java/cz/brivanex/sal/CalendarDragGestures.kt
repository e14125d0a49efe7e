package cz.brivanex.sal

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Vodorovné tažení karty: karta se posouvá o polovinu tahu, po překročení 30 dp se přejde o krok dál.
 */
internal suspend fun PointerInputScope.calendarDragGestures(
    drag: MutableFloatState,
    haptics: HapticFeedback,
    onSelect: (String) -> Unit,
    month: Boolean,
    selected: String,
    forward: MutableState<Boolean>,
) = detectHorizontalDragGestures(
    onHorizontalDrag = { change, dragAmount ->
        change.consume()

        drag.floatValue = drag.floatValue + (dragAmount * 0.50f)
    },
    onDragEnd = {
        val threshold = 30.dp.toPx()

        if (abs(drag.floatValue) > threshold) {
            // The tracked offset is half the finger travel, so the finger must move more than 60
            // dp to pass the threshold. A leftward (negative) drag steps +1 and a rightward one
            // steps -1.
            calendarCardStep(
                haptics,
                onSelect,
                month,
                selected,
                forward,
                drag,
                if (drag.floatValue < 0f) 1 else -1
            )
        } else {
            // Below the threshold the card springs back to rest.
            drag.floatValue = 0f
        }
    },
    onDragCancel = {
        drag.floatValue = 0f
    }
)
