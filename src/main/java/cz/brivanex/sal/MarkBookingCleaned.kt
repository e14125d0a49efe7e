/*
 * Returns whatever string the hall's markCleaned produces for this booking.
 */
package cz.brivanex.sal

suspend fun markBookingCleaned(hall: HallModel, booking: Booking): String =
    hall.markCleaned(booking)
