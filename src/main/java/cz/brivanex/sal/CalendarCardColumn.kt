/*
 * Draws a calendar card with three parts: previous/next arrows around a month or week title, a
 * week/month switch with a jump back to today, and a content area that animates between periods
 * and can be swiped sideways. All fields are vals, so every change goes out through the callbacks
 * or the shared forward and drag state. Arrow taps and finished swipes both call calendarCardStep
 * and pass forward and drag to it. While a finger moves, the gesture handler writes drag, and the
 * content area reads it as its horizontal offset.
 */
package cz.brivanex.sal

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Today
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * month chooses week or month mode for the title, arrow labels and step calls. period keys the
 * animated content. selected is the chosen day, which the title, the steps and the today button
 * use.
 */
internal class CalendarCardColumn(
    private val month: Boolean,
    private val period: String,
    private val selected: String,
    private val haptics: HapticFeedback,
    private val onSelect: (String) -> Unit,
    private val forward: MutableState<Boolean>,
    private val drag: MutableFloatState,
    private val onMode: (Boolean) -> Unit,
    private val today: String,
    private val hall: HallModel,
) {
    /**
     * The content transition is keyed on the pair of month and period. It runs when the mode or
     * the period changes, but not when another day inside the same period is picked. The slide
     * reads forward.value when the transition starts. When it is true, new content enters at
     * +width (from the right) and old content leaves to the left; false mirrors this. So forward
     * must already hold the direction before period changes.
     */
    @Composable
    operator fun invoke(
        card: ColumnScope,
    ) {
        // --- Navigace –/+ + popisek -----------------------------------
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Steps back with -1. The right arrow passes +1 to the same call.
            ArrowButton(
                icon = Icons.Rounded.ChevronLeft,
                desc = if (month) "Předchozí měsíc" else "Předchozí týden",
                onClick = { calendarCardStep(haptics, onSelect, month, selected, forward, drag, -1) },
            )
            Text(
                text = if (month) Dates.monthTitle(selected) else weekTitle(selected),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                color = P.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            ArrowButton(
                icon = Icons.Rounded.ChevronRight,
                desc = if (month) "Další měsíc" else "Další týden",
                onClick = { calendarCardStep(haptics, onSelect, month, selected, forward, drag, 1) },
            )
        }

        // --- Přepínač týden/měsíc + skok na dnes -----------------------
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The pill keys are "week" and "month", and the callback turns them into a Boolean, so
            // any key other than "month" means week mode.
            ChoicePills(
                options = listOf("week" to "Týden", "month" to "Měsíc"),
                selected = if (month) "month" else "week",
                modifier = Modifier.weight(1f),
                onSelect = { onMode(it == "month") },
            )
            // Návrat na dnešní den, když je vybrán jiný den.
            if (selected != today) {
                // The button is only shown when selected differs from today, so it calls
                // onSelect(today) only when that is a different day.
                Row(
                    modifier = Modifier
                        .heightIn(min = 40.dp)
                        .clip(CapsuleShape)
                        .background(P.accent.copy(alpha = 0.14f))
                        .border(
                            1.dp,
                            P.accent.copy(alpha = 0.55f),
                            CapsuleShape,
                        )
                        .clickable { onSelect(today) }
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconText(
                        icon = Icons.Rounded.Today,
                        text = "Dnes",
                        color = P.accent,
                        size = 15,
                    )
                }
            }
        }

        // --- Obsah s animovaným přechodem a tažením do stran ------------
        AnimatedContent(
            targetState = month to period,
            transitionSpec = {
                val dir = if (forward.value) 1 else -1
                (slideInHorizontally { it * dir } + fadeIn()) togetherWith
                    (slideOutHorizontally { -it * dir } + fadeOut())
            },
            modifier = Modifier
                .fillMaxWidth()
                .clipToBounds()
                .offset { IntOffset(drag.floatValue.roundToInt(), 0) }
                .pointerInput(selected, month) {
                    // The pointerInput is keyed on selected and month, so the handler restarts and
                    // captures their current values for calendarCardStep. Each pass handles one
                    // press, from down to release.
                    awaitEachGesture {
                        // requireUnconsumed = false lets a swipe begin even if a child has already
                        // consumed the down event.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        val pointerId = down.id
                        var totalX = 0f
                        var totalY = 0f
                        var claimed = false

                        while (true) {
                            val event = awaitPointerEvent()
                            // The loop ends when the tracked pointer is lifted or no longer
                            // reported. Other pointers are ignored.
                            val change = event.changes.firstOrNull { it.id == pointerId } ?: break
                            if (!change.pressed) break

                            val delta = change.positionChange()
                            totalX += delta.x
                            totalY += delta.y

                            if (!claimed) {
                                val absX = kotlin.math.abs(totalX)
                                val absY = kotlin.math.abs(totalY)
                                // The first axis to pass touch slop while also being the larger
                                // one decides the gesture. Horizontal claims the swipe; vertical
                                // exits the loop without claiming. For example, with a slop under
                                // 20 px, totals (-20, 6) claim it and (4, 25) give it up.
                                if (absX > viewConfiguration.touchSlop && absX > absY) {
                                    claimed = true
                                } else if (absY > viewConfiguration.touchSlop && absY > absX) {
                                    break
                                }
                            }

                            if (claimed) {
                                // Consuming stops parents from also acting on a claimed swipe.
                                // drag holds the running total so the content follows the finger.
                                change.consume()
                                drag.floatValue = totalX
                            }
                        }

                        if (claimed) {
                            // A leftward swipe (negative total, e.g. -120 px) steps forward with
                            // 1, and a rightward swipe steps back with -1, matching the arrows.
                            val direction = when {
                                totalX < 0f -> 1
                                totalX > 0f -> -1
                                else -> 0
                            }
                            if (direction != 0) {
                                calendarCardStep(
                                    haptics,
                                    onSelect,
                                    month,
                                    selected,
                                    forward,
                                    drag,
                                    direction,
                                )
                            } else {
                                // A claimed swipe that ends exactly where it began makes no step,
                                // so the offset is cleared here to put the content back.
                                drag.floatValue = 0f
                            }
                        }
                    }
                },
            label = "calendar",
        ) { target ->
            CalendarWeekContent(target, selected, today, hall, onSelect)
        }
    }
}
