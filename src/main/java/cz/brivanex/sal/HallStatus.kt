/*
 * Bundles a status title, detail text and tone, plus an optional cleanup booking.
 */
package cz.brivanex.sal

data class HallStatus(
    val title: String,
    val detail: String,
    val tone: Tone,
    val cleanupBooking: Booking? = null,
)
