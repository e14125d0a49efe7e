/*
 * Turns a free-text schedule into a list of days with rows, and tests whether a name occurs as a
 * whole word in some text. parse reads the body one line at a time. A date line that dateKey can
 * resolve opens a new ScheduleDay. A valid time-range line becomes a Pause, Group or Lesson row on
 * the latest day, and any other non-blank line becomes a Note. belongsTo compares the text and the
 * name after stripping accents and lowercasing both.
 */
package cz.brivanex.sal

import java.text.Normalizer
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.abs

object ScheduleParser {
    /**
     * Matches lines such as "Út 3. 4." or "3.4. 2025:": an optional leading word, then the day,
     * the month and an optional four-digit year.
     */
    private val dateLine = Regex("""^\s*(?:\p{L}+\s+)?(\d{1,2})\.\s*(\d{1,2})\.?(?:\s*(\d{4}))?\s*:?\s*$""", RegexOption.IGNORE_CASE)
    /**
     * Groups 1–4 are the start and end hours and minutes, and group 5 is the remaining text; the
     * regex accepts values like 99:99, so parse checks the ranges.
     */
    private val timeLine = Regex("""^\s*(\d{1,2})[:.](\d{2})\s*[-–—]\s*(\d{1,2})[:.](\d{2})\s*(?:[-–—:]\s*)?(.*)$""", RegexOption.IGNORE_CASE)
    private val breakWords = Regex("oběd|obed|coffee|káva|kafe|pauza|přestávka|prestavka|break|svačina", RegexOption.IGNORE_CASE)
    private val groupWords = Regex("group|skupin|semin[aá][rř]", RegexOption.IGNORE_CASE)
    val groupWord = Regex("""\bgroup\b""", RegexOption.IGNORE_CASE)

    fun parse(body: String, todayKey: String): List<ScheduleDay> {
        val days = mutableListOf<ScheduleDay>()
        for (raw in body.lines()) {
            val line = raw.trim()
            if (line.isEmpty()) continue

            // A recognised date starts a new day; an unresolvable one falls through as text
            val date = dateLine.find(raw)
            if (date != null) {
                val key = dateKey(date.groupValues[1].toInt(), date.groupValues[2].toInt(), date.groupValues[3].toIntOrNull(), todayKey)
                if (key != null) {
                    days += ScheduleDay(key)
                    continue
                }
            }
            // Rows that come before any date go into a day with a null key.
            if (days.isEmpty()) days += ScheduleDay(null)

            val match = timeLine.find(raw)
            val numbers = match?.groupValues?.drop(1)?.take(4)?.map { it.toInt() }
            // Out-of-range times such as 25:00 make the line a Note instead.
            if (match != null && numbers != null && numbers[0] < 24 && numbers[1] < 60 && numbers[2] < 24 && numbers[3] < 60) {
                val text = match.groupValues[5].trim()
                // Break words are checked first, so "group break" becomes a Pause.
                val kind = when {
                    text.contains(breakWords) -> RowKind.Pause
                    text.contains(groupWords) -> RowKind.Group
                    else -> RowKind.Lesson
                }
                days.last().rows.add(ScheduleRow(
                    kind,
                    Dates.time(numbers[0] * 60 + numbers[1]),
                    Dates.time(numbers[2] * 60 + numbers[3]),
                    text
                ))
            } else {
                days.last().rows.add(ScheduleRow(RowKind.Note, null, null, line))
            }
        }
        return days.filter { it.rows.isNotEmpty() || it.dateKey != null }
    }

    // Without an explicit year, picks the candidate year closest to today
    private fun dateKey(day: Int, month: Int, year: Int?, todayKey: String): String? {
        // A null result makes parse treat the date line as plain text.
        if (month !in 1..12 || day !in 1..31) return null
        val today = Dates.date(todayKey) ?: return null
        // Example: today 2025-01-02 and "30. 12." give 2024-12-30, 2025-12-30 and 2026-12-30, and
        // 2024-12-30 is closest; invalid dates such as 29 February are dropped, and if none are
        // left the result is null.
        return (if (year == null) listOf(today.year - 1, today.year, today.year + 1) else listOf(year))
            .mapNotNull { runCatching { LocalDate.of(it, month, day) }.getOrNull() }
            .minByOrNull { abs(ChronoUnit.DAYS.between(today, it)) }
            ?.toString()
    }

    fun belongsTo(text: String, name: String): Boolean {
        val fold = { source: String ->
            Normalizer.normalize(source, Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
                .lowercase(Dates.czech)
        }
        val foldedName = fold(name).trim()
        // An empty name would match any text, so it returns false.
        if (foldedName.isEmpty()) return false
        // The name must be bounded by a non-letter or the string edge, so "lab" matches "Lab 2"
        // but not "laboratory".
        return Regex("""(^|[^\p{L}])${Regex.escape(foldedName)}($|[^\p{L}])""").containsMatchIn(fold(text))
    }
}
