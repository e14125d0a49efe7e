package cz.brivanex.sal

import java.time.format.DateTimeFormatter

/** Index 0 and 7 are both Sunday, so ISO (1 = Monday) and JavaScript (0 = Sunday) numbers work. */
val weekdayNames = listOf("Neděle", "Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota", "Neděle")

fun dayTitleCapital(key: String): String = Dates.dayTitle(key).replaceFirstChar { it.titlecase(Dates.czech) }

private val dayMonthFormat = DateTimeFormatter.ofPattern("d. M.", Dates.czech)

/** "3. 3. – 9. 3. 2025" for the Monday-to-Sunday week that contains [key]. */
fun weekTitle(key: String): String {
    val days = Dates.week(key).mapNotNull { Dates.date(it) }
    if (days.isEmpty()) return ""
    return "${days.first().format(dayMonthFormat)} – ${days.last().format(dayMonthFormat)} ${days.last().year}"
}
