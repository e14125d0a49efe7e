/*
 * Sends only changed fields to the hall, then returns a confirmation message.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

suspend fun saveBookingDetail(
    booking: Booking,
    hall: HallModel,
    titleState: MutableState<String>,
    startState: MutableState<String>,
    endState: MutableState<String>,
): String {
    // The title is trimmed both when comparing and when saving, so an edit that only adds
    // surrounding whitespace causes no rename.
    if (titleState.value.trim() != booking.title) {
        hall.rename(booking, titleState.value.trim())
    }
    if (startState.value != booking.start || endState.value != booking.end) {
        hall.move(booking, startState.value, endState.value)
    }
    return "Změny jsou uložené."
}
