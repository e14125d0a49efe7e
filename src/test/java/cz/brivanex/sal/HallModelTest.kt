/*
 * Checks HallModel's day logic without a server. The hall helper writes bookings, cancellations
 * and opening hours straight into the model's private Compose state by reflection, as load() would
 * leave them. Tests then read items, kinds, freeHours, status and Booking.kindLabel over a fixed
 * Wednesday fixture. The status cases run under the tour, and their expected titles trace from a
 * clock at noon. DatesTest covers the date and time helpers these results rest on.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HallModelTest {
    @After
    fun after() = settle()

    private val day = "2025-03-05" // a Wednesday, open 09:00–22:00

    /**
     * Defaults to the fixture day, a confirmed status and no cleanup flag; the title repeats the
     * id so results can be read by id.
     */
    private fun booking(id: String, start: String, end: String, date: String = day, status: String = "confirmed", cleanup: Boolean? = null) =
        Booking(id = id, title = id, date = date, start = start, end = end, status = status, cleanupRequired = cleanup)

    /** The model as load() leaves it after the server's answer. */
    private fun hall(
        bookings: List<Booking>,
        cancellations: List<CancellationNotice> = emptyList(),
        hours: List<OpeningHours> = listOf(OpeningHours(3, "Středa", "09:00", "22:00"), OpeningHours(4, "Čtvrtek", "09:00", "22:00")),
    ) = HallModel().apply {
        // A delegated property keeps its state in a field named name$delegate; setting that
        // state's value stands in for a load.
        @Suppress("UNCHECKED_CAST")
        fun set(name: String, value: Any) {
            (javaClass.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(this) as MutableState<Any>).value = value
        }
        set("bookings", bookings)
        set("cancellations", cancellations)
        set("openingHours", hours)
    }

    /**
     * A 10:00–12:00 training (recurring- prefix) with a booking inside it, maintenance
     * 12:30–13:05, a party needing cleanup, a Latino cancellation, and a maintenance filling
     * Thursday's opening hours.
     */
    private val model = hall(
        listOf(
            booking("busy", "12:30", "13:05", status = "maintenance"),
            booking("inner", "11:00", "11:30"),
            booking("recurring-deti-$day", "10:00", "12:00"),
            booking("party", "14:00", "16:00", cleanup = true),
            booking("elsewhere", "09:00", "22:00", date = "2025-03-06", status = "maintenance"),
        ),
        listOf(CancellationNotice("recurring-latino-$day", day, "18:00", "19:00", "Latino")),
    )

    @Test
    fun itemsMergeBookingsCancellationAndFreeWindowsOfOverlappingDay() {
        // The booking inside the training must not pull the free time back to 11:30; the 30-minute
        // gap before the block is too short to count.
        val items = model.items(day).map {
            when (it) {
                is DayItem.Reserved -> it.booking.id
                is DayItem.Cancelled -> "cancelled ${it.notice.start}"
                is DayItem.Free -> "free ${it.start}–${it.end}"
            }
        }
        assertEquals(
            listOf("free 09:00–10:00", "recurring-deti-$day", "inner", "busy", "free 13:05–14:00", "party",
                "free 16:00–22:00", "cancelled 18:00"),
            items,
        )
        // Thursday's maintenance covers its whole opening, so no free window remains.
        assertTrue(model.items("2025-03-06").none { it is DayItem.Free })
    }

    @Test
    fun kindsInFixedOrderAndFreeHoursInHalves() {
        // The kinds come in this order regardless of the order of the bookings.
        assertEquals(listOf(DayKind.Training, DayKind.Event, DayKind.Busy, DayKind.Cleanup), model.kinds(day))
        assertEquals(listOf(DayKind.Busy), model.kinds("2025-03-06"))
        // 60 + 55 + 360 minutes round to the nearest half hour.
        assertEquals(8.0, model.freeHours(day), 0.0)
        assertEquals(0.0, model.freeHours("2025-03-06"), 0.0)
        assertEquals(0.0, model.freeHours("2025-03-07"), 0.0) // Friday: no hours
    }

    @Test
    fun statusAtTheTourClockOfNoon() {
        val today = Dates.todayKey()
        // Copies each booking to today's date and gives all seven weekdays 0–6 the same hours;
        // null hours leave the list empty, so the hall has no opening today.
        fun status(hours: String?, vararg bookings: Booking) = hall(
            bookings.map { it.copy(date = today) }, emptyList(),
            hours?.split("-")?.let { (open, close) -> (0..6).map { OpeningHours(it, "", open, close) } }.orEmpty(),
        ).status()
        val party = booking("party", "09:00", "11:00", cleanup = true)
        // Saved here and put back in finally, next to ending the tour.
        val section = AppNavigation.lessonsSection
        Tour.start()
        try {
            // At noon the 09:00–11:00 party has ended and needs cleanup, so the card takes the
            // cleanup tone and names that booking.
            assertEquals(Tone.Cleanup to "party", status("09:00-22:00", party).let { it.tone to it.cleanupBooking?.id })
            // Something running now hides the cleanup.
            assertEquals("Teď obsazeno: run do 12:30", status("09:00-22:00", party, booking("run", "11:30", "12:30")).title)
            // Nothing runs at noon and the next booking starts at 14:00, which gives the
            // free-until title.
            assertEquals("Sál je teď volný do 14:00", status("09:00-22:00", booking("later", "14:00", "15:00")).title)
            // At noon only 30 minutes remain before b starts at 12:30, reported as just a short
            // gap.
            assertEquals("Teď je jen krátká mezera",
                status("09:00-22:00", booking("a", "11:00", "11:50"), booking("b", "12:30", "13:00")).title)
            // Opening at 13:00 is still ahead, closing at 12:00 has passed, closing at 12:20 is
            // near, and no hours mean closed all day.
            assertEquals(
                listOf("Sál je zatím zavřený", "Sál je už zavřený", "Sál se zavírá", "Sál je dnes zavřený"),
                listOf("13:00-22:00", "09:00-12:00", "09:00-12:20", null).map { status(it).title },
            )
        } finally {
            Tour.finish()
            AppNavigation.lessonsSection = section
        }
    }

    @Test
    fun kindLabelPrecedence() {
        // Builds a booking with only the fields kindLabel reads.
        fun label(id: String, status: String = "", eventType: String? = null, kind: String? = null) =
            Booking(id = id, date = day, start = "10:00", end = "11:00", status = status, eventType = eventType, bookingKind = kind).kindLabel
        // Precedence traced by the six cases: the recurring- id prefix wins, then maintenance
        // status, then the event types soustredeni and seminar, then the individual-lesson kind;
        // anything else gives Akce.
        assertEquals("Trénink", label("recurring-x", "maintenance", "seminar", "individual-lesson"))
        assertEquals("Obsazeno", label("b", "maintenance", "seminar", "individual-lesson"))
        assertEquals("Soustředění", label("b", eventType = "soustredeni", kind = "individual-lesson"))
        assertEquals("Seminář", label("b", eventType = "seminar", kind = "individual-lesson"))
        assertEquals("Lekce", label("b", kind = "individual-lesson"))
        assertEquals("Akce", label("b", eventType = "obsazeno", kind = "hall"))
    }
}

/**
 * Pure helpers over yyyy-MM-dd keys and hour:minute strings.
 */
class DatesTest {
    @Test
    fun weekStartStepsBackToMonday() {
        assertEquals("2025-03-03", Dates.weekStart("2025-03-03"))
        assertEquals("2025-03-03", Dates.weekStart("2025-03-09"))
        // Monday stays; a Sunday steps back six days; Wednesday 2025-01-01 crosses into the
        // previous year.
        assertEquals("2024-12-30", Dates.weekStart("2025-01-01"))
    }

    @Test
    fun monthGridIsWholeWeeks() {
        // February 2025 starts on a Saturday, so the grid runs from the Monday before to the
        // Sunday after: 35 days.
        val feb = Dates.monthGrid("2025-02-14")
        assertEquals(35, feb.size)
        assertEquals("2025-01-27" to "2025-03-02", feb.first() to feb.last())
        // A month from Monday to Sunday gets no extra week.
        val feb21 = Dates.monthGrid("2021-02-28")
        assertEquals("2021-02-01" to "2021-02-28", feb21.first() to feb21.last())
        assertEquals(28, feb21.size)
    }

    @Test
    fun jsWeekdayCountsFromSunday() {
        // Sunday gives 0, Saturday 6, and an unparsable key also gives 0.
        assertEquals(listOf(0, 1, 6, 0), listOf("2025-03-02", "2025-03-03", "2025-03-08", "nonsense").map(Dates::jsWeekday))
    }

    @Test
    fun minutesAndTime() {
        // 7:30 becomes 7×60+30 = 450 with or without a leading zero; input without exactly two
        // parts gives 0.
        assertEquals(listOf(450, 450, 0, 0), listOf("7:30", "07:30", "7", "1:2:3").map(Dates::minutes))
        // Minutes convert back with zero padding: 425 → 07:05, 1425 → 23:45.
        assertEquals(listOf("07:05", "23:45"), listOf(425, 1425).map(Dates::time))
    }
}
