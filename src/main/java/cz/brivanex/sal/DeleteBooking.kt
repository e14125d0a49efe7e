/*
 * Deletes the booking and returns a message worded for a training or an event.
 */
package cz.brivanex.sal

suspend fun deleteBooking(hall: HallModel, booking: Booking): String {
    hall.delete(booking)
    return if (booking.isTraining) "Trénink je zrušený." else "Akce je smazaná."
}
