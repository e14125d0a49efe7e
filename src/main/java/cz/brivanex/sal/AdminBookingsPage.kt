/*
 * Lists the hall's upcoming bookings other than trainings, lets an admin add one and opens a
 * booking's detail sheet. The bookings come from the HallModel passed in, which is loaded on entry
 * and again on refresh. The list is filtered and sorted again on every recomposition.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/** Nadcházející akce v sále (bez pravidelných tréninků), přidání akce a detail akce. */
@Composable
internal fun AdminBookingsPage(hall: HallModel, session: SessionModel, back: () -> Unit) {
    val adding = remember { mutableStateOf(false) }
    val detail = remember { mutableStateOf<Booking?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { hall.load() }
    val today = Dates.todayKey()
    // Date and start are compared as strings, so bookings dated today are kept by >=. The order
    // depends on the keys sorting lexically: by date first, then by start time within a day.
    val upcoming = hall.bookings.filter { !it.isTraining && it.date >= today }.sortedWith(compareBy({ it.date }, { it.start }))
    ScreenScaffold({ AdminHeader(AdminPage.Bookings, back) { AdminBookingsAddButton(adding)(this) } }, onRefresh = { hall.load() }) {
        notice.value?.let { item { AdminBookingsNoticeItem(it)(this) } }
        item { AdminBookingsListItem(hall, upcoming)(this) }
        // Keying by id keeps each row's composition tied to its booking when the list changes.
        items(upcoming, key = { it.id }) { booking -> AdminBookingRow(booking) { detail.value = booking } }
    }
    // The add sheet starts on today's date.
    if (adding.value) AddBookingSheet(hall, today) { adding.value = false }
    detail.value?.let { booking ->
        BookingDetailSheet(hall, session, booking) { message ->
            detail.value = null
            // Closing without a change passes null, which leaves the previous notice in place.
            message?.let { notice.value = it }
        }
    }
}
