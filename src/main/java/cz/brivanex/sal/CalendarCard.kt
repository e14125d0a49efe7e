/*
 * Wraps the calendar in a card and gives CalendarCardColumn the visible period, the selection,
 * today's key, haptics and the swipe state. forward and drag are remembered here so they survive
 * recomposition. They are the states that calendarCardStep writes when the period moves.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalHapticFeedback

/** Karta kalendáře: týden nebo měsíc kolem vybraného dne. */
@Composable
internal fun CalendarCard(
    hall: HallModel,
    selectedDate: String,
    showingMonth: Boolean,
    onModeChange: (Boolean) -> Unit,
    onDateSelected: (String) -> Unit,
) {
    val forward = remember { mutableStateOf(true) }
    val drag = remember { mutableFloatStateOf(0f) }
    val haptics = LocalHapticFeedback.current
    Card {
        CalendarCardColumn(
            showingMonth,
            // Month mode is keyed on "yyyy-MM", week mode on the week's Monday.
            if (showingMonth) selectedDate.take(7) else Dates.weekStart(selectedDate),
            selectedDate,
            haptics,
            onDateSelected,
            forward,
            drag,
            onModeChange,
            Dates.todayKey(),
            hall,
        )(this)
    }
}
