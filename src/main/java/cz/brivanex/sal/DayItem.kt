/*
 * Models one entry in a day's schedule: a booking, a cancellation notice or a free gap, each with
 * a start time and a list key.
 */
package cz.brivanex.sal

sealed class DayItem {
    abstract val start: String
    abstract val key: String

    data class Reserved(val booking: Booking) : DayItem() {
        override val start: String get() = booking.start
        override val key: String get() = booking.id
    }

    data class Cancelled(val notice: CancellationNotice) : DayItem() {
        override val start: String get() = notice.start
        /**
         * The prefix separates cancellation keys from raw booking ids.
         */
        override val key: String get() = "cancelled-${notice.id}"
    }

    data class Free(override val start: String, val end: String) : DayItem() {
        override val key: String get() = "free-$start-$end"
    }
}
