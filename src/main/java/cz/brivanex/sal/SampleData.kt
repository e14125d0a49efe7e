/*
 * Builds sample API responses as JSON text by string interpolation, so the sample data can be
 * produced without a server. All dates are computed from Dates.todayKey(), which keeps the samples
 * relative to the current day. Small helpers such as booking, lesson and day produce single JSON
 * objects. The public functions join those objects into complete response bodies.
 */
package cz.brivanex.sal

import java.time.LocalDate

/** Ukázková data ve tvaru odpovědí API. */
object SampleData {

    /**
     * Fixed partner response with an empty incoming list and an empty outgoing list.
     */
    const val PARTNERS = "{\"partner\":{\"id\":\"p\",\"name\":\"Martin Dvořák\",\"username\":\"martin\"},\"incoming\":[],\"outgoing\":[]}"
    const val TRAINERS = "{\"trainers\":[{\"name\":\"Jirka\",\"trainer\":\"jirka\"}]}"

    /** Datum posunuté o daný počet dnů od dneška. */
    private fun day(offset: Long): String = Dates.addDays(offset, Dates.todayKey())

    /**
     * Every booking defaults to status confirmed and bookingKind hall. `extra` is appended
     * unchanged before the closing brace, so it must be empty or start with a comma. Values are
     * inserted as they are, so they must already be valid inside JSON strings.
     */
    fun booking(id: String, date: String, start: String, end: String, title: String, extra: String = ""): String =
        """{"id":"$id","title":"$title","organizer":"Klub Vzor","date":"$date","start":"$start","end":"$end","status":"confirmed","bookingKind":"hall"$extra}"""

    /** Dostupnost sálu se třemi dnešními rezervacemi. */
    fun tourAvailability(): String {
        // All three bookings fall on today's key. availability drops any weekly booking that lands
        // today, so only these three show for today.
        val today = Dates.todayKey()
        return availability(
            listOf(
                booking("demo-tour-m", today, "10:00", "11:30", "Soustředění juniorů", ",\"eventType\":\"soustredeni\",\"trainer\":\"Šárka\""),
                booking("demo-tour-a", today, "14:00", "16:30", "Seminář STT", ",\"eventType\":\"seminar\",\"trainer\":\"Jirka\",\"cleanupRequired\":true"),
                booking("recurring-tour-b", today, "18:00", "19:30", "Společná LAT")
            ),
            cancelledToday = false
        )
    }

    /** Rezervace haly v aktuálním týdnu. */
    fun availability(today: List<String>, cancelledToday: Boolean): String {
        // Week bookings are paired with their date so that the filter below can remove any that
        // fall on `base`. Today's bookings therefore come only from the caller's `today` list.
        val base = Dates.todayKey()
        val week = Dates.week(Dates.weekStart(base))
        // dnešní rezervace dodává volající v `today`
        val bookings = listOf(
            week[0] to booking("recurring-deti", week[0], "15:15", "17:00", "Děti"),
            week[0] to booking("a", week[0], "18:00", "20:00", "Seminář LAT", ",\"eventType\":\"seminar\",\"trainer\":\"Jirka\""),
            week[1] to booking("recurring-prvni", week[1], "15:45", "16:30", "První krůčky"),
            week[1] to booking("recurring-jun", week[1], "16:30", "17:15", "Junioři"),
            week[3] to booking("b", week[3], "18:00", "19:30", "Společná LAT", ",\"eventType\":\"soustredeni\""),
            week[4] to booking("c", week[4], "18:00", "21:00", "Uzavřená akce", ",\"status\":\"maintenance\"")
        ).filter { it.first != base }.map { it.second }
        // When true, there is one recurring cancellation today from 20:30 to 21:15. Otherwise the
        // array is empty.
        val cancelLine = if (cancelledToday) """{"id":"x","date":"$base","start":"20:30","end":"21:15","title":"Latino Ladies"}""" else ""
        // Weekly bookings come first and the caller's today bookings follow. Opening hours cover
        // day indices 0 through 6, each from 10:30 to 22:00 with an empty label.
        return """{"bookings":[${(bookings + today).joinToString(",")}],
            "hall":{"openingHours":[${(0..6).joinToString(",") { """{"day":$it,"label":"","start":"10:30","end":"22:00"}""" }}]},
            "recurringCancellations":[$cancelLine]}"""
    }

    /**
     * The lesson date is today shifted by `offset` days. `extra` follows the same leading-comma
     * convention as in booking.
     */
    private fun lesson(id: String, offset: Long, start: String, end: String, status: String, extra: String = ""): String =
        """{"id":"$id","date":"${day(offset)}","start":"$start","end":"$end","requester":"Tereza Nováková","status":"$status","partner":"Martin"$extra}"""

    /** Kalendář trenéra; správce vidí žádosti, lekce a okna, žák své lekce. */
    fun calendar(manage: Boolean): String {
        // Each start time becomes a free 45-minute slot. The end is the start converted by
        // Dates.minutes, plus 45, then converted back by Dates.time. The offsets 2, 4 and 5 give 3
        // + 4 + 2 = 9 slots.
        val slots = listOf(2L to listOf("16:00", "16:45", "17:30"), 4L to listOf("15:00", "15:45", "16:30", "17:15"), 5L to listOf("10:00", "10:45"))
            .flatMap { (offset, starts) ->
                starts.map { start -> """{"date":"${day(offset)}","start":"$start","end":"${Dates.time(Dates.minutes(start) + 45)}","state":"free"}""" }
            }
        // Slots are always present. With manage true, mine is empty and requests, lessons and
        // windows each hold one entry. With manage false, mine holds l1 and l2 and the other three
        // arrays are empty.
        return """{"trainer":"jirka","trainerName":"Jirka","canManage":$manage,"isOwnCalendar":false,"viewerPartner":"Martin",
            "mine":[${if (manage) "" else listOf(lesson("l1", 1, "17:00", "17:45", "confirmed"), lesson("l2", 3, "18:00", "18:45", "pending", ",\"note\":\"Prosím jive a samba.\"")).joinToString(",")}],"slots":[${slots.joinToString(",")}],
            "requests":[${if (manage) lesson("r1", 2, "15:15", "16:00", "pending") else ""}],
            "lessons":[${if (manage) lesson("c1", 1, "17:00", "17:45", "confirmed") else ""}],
            "windows":[${if (manage) """{"id":"w","start":"14:00","end":"18:00","lessonMinutes":45,"weekday":2}""" else ""}]}"""
    }

    /** Dvoudenní rozpis jednoho trenéra. */
    fun schedule(mine: Boolean): String {
        fun label(offset: Long): String {
            // The `!!` throws if Dates.date returns null for the computed key.
            val date: LocalDate = Dates.date(day(offset))!!
            // No zero padding is added, so the fifth of March becomes 5.3.
            return "${date.dayOfMonth}.${date.monthValue}."
        }
        // Each date label is followed by that day's "start–end – text" rows. Offset 9 comes first,
        // then offset 10.
        val rows = listOf(
            label(9),
            "10:00–10:45 – Novák / Dvořáková",
            "10:45–11:30 – Svoboda / Černá",
            "11:30–12:15 – Procházka / Veselá",
            "13:00–13:45 – Oběd",
            "13:45–14:30 – Novák / Dvořáková",
            "15:15–15:30 – Coffee break",
            "18:00–19:00 – GROUP LAT",
            label(10),
            "9:30–10:15 – Kučera / Horáková",
            "10:15–11:00 – Procházka / Veselá"
        )
        // Each entry has the form "date|start" and matches a row on day 9. When `mine` is false,
        // the field is left out entirely.
        val mineField = if (mine) ""","mine":["${day(9)}|10:00","${day(9)}|13:45"]""" else ""
        // "\\n" puts a backslash and an n into the JSON, which a parser decodes into a real line
        // break inside `body`.
        return """{"body":"${rows.joinToString("\\n")}","published":true,"title":"Externí trenér – Massimo"$mineField}"""
    }

    /** Ukázková odpověď s informacemi o sále. */
    fun info(canEdit: Boolean): String = """{"canEdit":$canEdit,
        "schedule":{"title":"Externí trenér – Massimo","from":"${day(9)}","to":"${day(10)}"},
        "today":[{"title":"Seminář STT","kind":"block","start":"14:00","end":"16:30"},{"title":"Latino Ladies","kind":"cancelled","start":"20:30","end":"21:15"}],
        "upcoming":[{"title":"Zimní soustředění","eventType":"soustredeni","from":"${day(20)}","to":"${day(22)}"}],
        "announcements":[
            {"id":"1","title":"Je tu rozpis externího trenéra","body":"Massimo přijede za týden. Podívej se, kdy máš lekci.","kind":"schedule","audience":"all","pinned":true,"createdAt":"${day(0)}T08:00:00.000Z"},
            {"id":"2","title":"Vánoční provoz sálu","body":"Mezi svátky je sál otevřený každý den od 10:30.","kind":"hall","audience":"all","pinned":false,"createdAt":"${day(-3)}T10:00:00.000Z"}]}"""
}
