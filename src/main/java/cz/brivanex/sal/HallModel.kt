/*
 * Keeps the hall's bookings, recurring cancellations and opening hours as Compose state, loaded
 * from the availability endpoint by load(), and builds per-day views from them: time lines, free
 * windows, day kinds and today's status. Every query reads the current lists, so all of them
 * return empty or closed results until a load has succeeded. Each change method sends one request,
 * checks that the reply parses as a MessageResponse, and then calls load() so the shown state
 * matches the server.
 */
package cz.brivanex.sal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Stav celého sálu: rezervace, zrušení a otevírací doba. */
class HallModel {
    /**
     * Only load() replaces these lists, and each assignment notifies Compose readers.
     */
    var bookings by mutableStateOf<List<Booking>>(emptyList())
        private set
    var cancellations by mutableStateOf<List<CancellationNotice>>(emptyList())
        private set
    var openingHours by mutableStateOf<List<OpeningHours>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var hasLoaded by mutableStateOf(false)
        private set
    /**
     * Unlike the other fields, the UI can set this. A successful load() clears it.
     */
    var error by mutableStateOf<String?>(null)

    companion object {
        const val MINIMUM_FREE_MINUTES = 45
        const val DEPARTURE_MINUTES = 30
    }

    /**
     * A blank body is decoded as "{}". Decoding failures, which kotlinx.serialization reports as
     * IllegalArgumentException subtypes, become an ApiException. Any ApiException ends up in
     * error, the old lists are kept, and isLoading is reset in every case.
     */
    suspend fun load() {
        isLoading = true
        try {
            val text = Api.raw("GET", "/api/availability")
            val res: AvailabilityResponse = try {
                Api.json.decodeFromString(AvailabilityResponse.serializer(), text.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
            bookings = res.bookings
            cancellations = res.recurringCancellations ?: emptyList()
            openingHours = res.hall?.openingHours ?: emptyList()
            error = null
            hasLoaded = true
        } catch (e: ApiException) {
            error = e.message
        } finally {
            isLoading = false
        }
    }

    fun bookings(day: String): List<Booking> =
        bookings.filter { it.date == day }.sortedBy { it.start }

    /**
     * Matches the date's weekday number from Dates.jsWeekday against the hours entries. A null
     * result means the hall is closed that day.
     */
    fun hours(day: String): OpeningHours? =
        openingHours.firstOrNull { it.day == Dates.jsWeekday(day) }

    /**
     * Each kind is added at most once, in a fixed order. A cleanup booking also counts as
     * Training, Event or Busy.
     */
    fun kinds(day: String): List<DayKind> {
        val dayBookings = bookings(day)
        return buildList {
            if (dayBookings.any { it.isTraining }) add(DayKind.Training)
            if (dayBookings.any { !it.isTraining && !it.isBusy }) add(DayKind.Event)
            if (dayBookings.any { it.isBusy }) add(DayKind.Busy)
            if (dayBookings.any { it.waitsForCleanup }) add(DayKind.Cleanup)
        }
    }

    // MARK: - Výpočet volných oken (ofsety v minutách; jen pro dnešek řež od teď)

    fun freeWindows(day: String, now: Int = 0): List<IntRange> {
        // Works in minutes from midnight with half-open ranges. Example: open 08:00–20:00
        // (480–1200), now 0, bookings 09:00–10:00 and 10:30–12:00. The first gap 480–540 is 60 ≥
        // 45, so it adds 480 until 540. The cursor then moves to 600, and the 30-minute gap to 630
        // is skipped. The cursor ends at 720 and the tail gives 720 until 1200.
        val h = hours(day) ?: return emptyList()
        val open = maxOf(Dates.minutes(h.start), now)
        val close = Dates.minutes(h.end)
        val windows = mutableListOf<IntRange>()
        var cursor = open
        for (b in bookings(day)) {
            val start = Dates.minutes(b.start)
            if (start - cursor >= MINIMUM_FREE_MINUTES && cursor < close) {
                windows += cursor until minOf(start, close)
            }
            // maxOf keeps the cursor from moving back when a booking lies inside an earlier,
            // longer one.
            cursor = maxOf(cursor, Dates.minutes(b.end))
        }
        if (close - cursor >= MINIMUM_FREE_MINUTES) windows += cursor until close
        return windows
    }

    /**
     * For today this cuts the windows at the current minute. For any other day 0 leaves the
     * opening time in force.
     */
    private fun nowFor(day: String): Int =
        if (day == Dates.todayKey()) Dates.minutes(Dates.nowTime()) else 0

    fun items(day: String): List<DayItem> {
        val all = mutableListOf<DayItem>()
        all += bookings(day).map { DayItem.Reserved(it) }
        all += cancellations.filter { it.date == day }.map { DayItem.Cancelled(it) }
        all += freeWindows(day, nowFor(day))
            .map { DayItem.Free(Dates.time(it.first), Dates.time(it.last + 1)) }
        return all.sortedBy { it.start }
    }

    fun freeHours(day: String): Double =
        freeWindows(day, nowFor(day)).sumOf { it.last + 1 - it.first }.let { Math.round(it / 30.0) / 2.0 }

    // MARK: - Dnešní aktuální stav

    fun status(): HallStatus {
        val day = Dates.todayKey()
        val now = Dates.minutes(Dates.nowTime())
        val h = hours(day)
            ?: return HallStatus("Sál je dnes zavřený", "Dnes je sál zavřený.", Tone.Closed)
        val open = Dates.minutes(h.start)
        val close = Dates.minutes(h.end)
        if (now < open) return HallStatus("Sál je zatím zavřený", "Otevírá se dnes v ${h.start}.", Tone.Closed)
        if (now >= close) return HallStatus("Sál je už zavřený", "Dnes bylo otevřeno do ${h.end}.", Tone.Closed)

        val today = bookings(day)
        // Because the windows are trimmed at now, a window that exists now starts exactly at now.
        val next = freeWindows(day, now).firstOrNull()
        val freeNext = if (next == null) "Dnes už volno nebude."
        else "Volno od ${Dates.time(maxOf(next.first, now))}."

        // A booking covers now when it has started and not yet ended.
        val current = today.firstOrNull { Dates.minutes(it.start) <= now && Dates.minutes(it.end) > now }
        if (current == null) {
            // A waiting cleanup is shown only when nothing is running, and it takes the latest
            // ended booking that still needs cleanup.
            val awaiting = today.lastOrNull { it.waitsForCleanup && Dates.minutes(it.end) <= now }
            if (awaiting != null) {
                return HallStatus("Sál čeká na úklid",
                    "Po akci ${awaiting.title} je potřeba sál uklidit.", Tone.Cleanup, awaiting)
            }
        }
        if (current != null) {
            return HallStatus("Teď obsazeno: ${current.title} do ${current.end}", freeNext, Tone.Busy)
        }

        // Example: closing at 20:00 (1200) gives 1170, so from 19:30 the hall reports only
        // departure.
        val departure = close - DEPARTURE_MINUTES
        if (now >= departure) {
            return HallStatus("Sál se zavírá",
                "Posledních $DEPARTURE_MINUTES minut před zavíračkou (${h.end}) je na odchod ze sálu.", Tone.Closed)
        }

        val upcoming = today.firstOrNull { Dates.minutes(it.start) > now }
        // The hall counts as free now only if the gap before the next booking or closing is at
        // least MINIMUM_FREE_MINUTES. A shorter gap goes to the "short gap" branch.
        val freeNow = next != null && next.first <= now
        if (freeNow) {
            // An upcoming booking that starts in the departure period does not limit the free
            // time, so the message says free to the end of the day.
            if (upcoming != null && Dates.minutes(upcoming.start) < departure) {
                return HallStatus("Sál je teď volný do ${upcoming.start}", "Pak ${upcoming.title} (${upcoming.start}–${upcoming.end}).", Tone.Free)
            }
            return HallStatus("Sál je teď volný až do konce dne", "Otevřeno do ${h.end}.", Tone.Free)
        }
        if (upcoming != null) {
            return HallStatus("Teď je jen krátká mezera",
                "Pak ${upcoming.title} od ${upcoming.start}. $freeNext", Tone.Busy)
        }
        // Reached when nothing is running or upcoming but fewer than 45 minutes remain before
        // closing, for example 40 minutes before 20:00.
        return HallStatus("Sál je volný", "Otevřeno do ${h.end}.", Tone.Free)
    }

    // MARK: - Rezervace

    suspend fun addBooking(
        name: String, date: String, start: String, end: String,
        eventType: String, note: String, cleanup: Boolean
    ) {
        // The reply is only checked to parse. A parse failure is thrown to the caller as
        // ApiException and skips the reload.
        val text = Api.raw(
            "POST", "/api/booking-request",
            mapOf(
                "bookingKind" to "hall", "cleanupRequired" to cleanup, "date" to date, "end" to end,
                "eventType" to eventType, "name" to name,
                "note" to note, "start" to start
            )
        )
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        // The reload handles its own failures through error, so this call does not throw them
        // again.
        load()
    }

    suspend fun delete(booking: Booking) {
        // A null body is passed, as for the other action endpoints.
        val text = Api.raw("DELETE", "/api/bookings/${Api.segment(booking.id)}", null)
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        load()
    }

    suspend fun rename(booking: Booking, title: String) {
        // Only the title is sent; the time and date stay unchanged on the server.
        val text = Api.raw("PUT", "/api/bookings/${Api.segment(booking.id)}/title", mapOf("title" to title))
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        load()
    }

    suspend fun move(booking: Booking, start: String, end: String) {
        // Only start and end are sent, so the booking keeps its date.
        val text = Api.raw("PUT", "/api/bookings/${Api.segment(booking.id)}/time", mapOf("end" to end, "start" to start))
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        load()
    }

    suspend fun markCleaned(booking: Booking): String {
        val text = Api.raw("POST", "/api/bookings/${Api.segment(booking.id)}/clean", null)
        val response: MessageResponse = try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        load()
        // Uses the server's message when present, otherwise a fixed thank-you text.
        return response.message ?: "Díky! Sál je označen jako uklizený."
    }

    suspend fun reinstate(notice: CancellationNotice) {
        // Uses the cancellation notice's own id in the bookings path to restore that occurrence.
        val text = Api.raw("POST", "/api/bookings/${Api.segment(notice.id)}/reinstate", null)
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
        load()
    }
}
