/*
 * Renders one lazy-list item as a day card and passes user actions back through the caller's
 * mutable states, which the screen observes to change the selected day or open a dialog.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.CalendarScreenItemContent(
    hall: HallModel,
    day: MutableState<String>,
    session: SessionModel,
    detail: MutableState<Booking?>,
    cancelled: MutableState<CancellationNotice?>,
    adding: MutableState<Boolean>,
) {
    Box(Modifier.tourTarget(TourTarget.DayCard)) {
        // The card receives only the current day string, and a newly picked day flows back through
        // the lambda into day, so recomposition shows it.
        DayCard(
            hall,
            day.value,
            { day.value = it },
            { entry ->
                // Reserved opens the booking detail, Cancelled the notice, Free the add dialog if allowed
                when (entry) {
                    is DayItem.Reserved -> detail.value = entry.booking
                    is DayItem.Cancelled -> cancelled.value = entry.notice
                    is DayItem.Free -> if (session.canAddHallEvents) adding.value = true
                }
            },
        )
    }
}
