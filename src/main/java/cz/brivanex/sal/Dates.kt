/*
 * Converts between ISO day keys, "HH:mm" strings, minute counts and Czech display text, with dates
 * taken in the Prague zone. Most helpers parse a key with date() and, when it does not parse,
 * return the input unchanged or an empty string instead of throwing. Week and month lists are
 * built by stepping forward with addDays from weekStart's Monday. nowTime uses Tour.clock when it
 * is set.
 */
package cz.brivanex.sal

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Czech calendar dates and formatting. Day keys are ISO dates (yyyy-MM-dd). */
object Dates {
    val prague: ZoneId = ZoneId.of("Europe/Prague")
    val czech = Locale("cs", "CZ")

    private val dayFormat = DateTimeFormatter.ofPattern("EEEE d. M.", czech)
    private val shortDayFormat = DateTimeFormatter.ofPattern("EEE", czech)
    private val monthFormat = DateTimeFormatter.ofPattern("LLLL yyyy", czech)
    private val dateTimeFormat = DateTimeFormatter.ofPattern("EEE d. M. HH:mm", czech)

    /**
     * Every 15 minutes from 06:00 (360) through 23:45 (1425), inclusive, which gives 72 entries.
     */
    val quarterHours: List<String> = (6 * 60..23 * 60 + 45 step 15).map(::time)

    fun date(key: String): LocalDate? = runCatching { LocalDate.parse(key) }.getOrNull()

    fun todayKey(): String = LocalDate.now(prague).toString()

    /** Simulated clock first, then the real Czech wall clock. */
    fun nowTime(): String {
        Tour.clock?.let { return it }
        val now = LocalTime.now(prague)
        return time(now.hour * 60 + now.minute)
    }

    fun addDays(days: Long, key: String): String = date(key)?.plusDays(days)?.toString() ?: key

    fun addMonths(months: Long, key: String): String = date(key)?.plusMonths(months)?.toString() ?: key

    fun weekStart(key: String): String {
        val day = date(key) ?: return key
        // java.time numbers Monday as 1, so a Wednesday (3) steps back 2 days.
        return day.minusDays((day.dayOfWeek.value - 1).toLong()).toString()
    }

    fun week(key: String): List<String> = (0L..6).map { addDays(it, weekStart(key)) }

    /** Monday on or before the 1st through the Sunday on or after the month end — always whole weeks. */
    fun monthGrid(key: String): List<String> {
        // Keeps "yyyy-MM-" and forces day 01, so 2024-02-17 gives first 2024-02-01 and end
        // 2024-03-01.
        val first = "${key.take(8)}01"
        val end = "${addMonths(1, first).take(8)}01"
        val out = mutableListOf<String>()
        var cur = weekStart(first)
        // String comparison works because ISO keys sort by date. Past the end, the loop keeps
        // going until the count is a multiple of 7, so the last week is filled through Sunday.
        while (cur < end || out.size % 7 != 0) {
            out += cur
            cur = addDays(1, cur)
        }
        return out
    }

    /** JavaScript-style weekday (0=Sunday). */
    fun jsWeekday(key: String): Int {
        // java.time numbers Sunday as 7, and 7 % 7 gives 0, while Monday stays 1. An unparseable
        // key also yields 0.
        val day = date(key)?.dayOfWeek?.value ?: 0
        return day % 7
    }

    fun dayNumber(key: String): String = date(key)?.dayOfMonth?.toString() ?: ""

    fun dayTitle(key: String): String = date(key)?.format(dayFormat) ?: key

    /**
     * trimEnd drops a trailing period from the abbreviated weekday before the first letter is
     * capitalised.
     */
    fun shortWeekday(key: String): String = date(key)
        ?.format(shortDayFormat)
        ?.trimEnd('.')
        ?.replaceFirstChar { it.titlecase(czech) }
        ?: ""

    fun monthTitle(key: String): String = date(key)
        ?.format(monthFormat)
        ?.replaceFirstChar { it.titlecase(czech) }
        ?: ""

    /**
     * Tries the form with an offset first, then the plain instant form, and returns null if
     * neither parses.
     */
    fun instant(iso: String): Instant? =
        runCatching { OffsetDateTime.parse(iso).toInstant() }.getOrNull() ?: runCatching { Instant.parse(iso) }.getOrNull()

    fun dateTime(iso: String): String = instant(iso)?.atZone(prague)?.format(dateTimeFormat) ?: iso

    /**
     * "07:30" gives 450. Any input that does not yield exactly two integer parts gives 0.
     */
    fun minutes(time: String): Int = time.split(":").mapNotNull { it.toIntOrNull() }.let { if (it.size == 2) it[0] * 60 + it[1] else 0 }

    /**
     * Does not wrap past midnight, so 1500 formats as "25:00".
     */
    fun time(minutes: Int): String = "%02d:%02d".format(Locale.ROOT, minutes / 60, minutes % 60)
}
