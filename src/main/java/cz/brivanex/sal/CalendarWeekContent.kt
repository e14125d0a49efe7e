/*
 * Lays out calendar days for an animated month/week switch. The target pair decides the mode and
 * which dates Dates supplies. Those date strings are split into rows of seven, and each one
 * becomes a DayCell. The selected and today flags come from plain string equality, event kinds
 * come from hall, and a tap hands the date string to onSelect.
 */
package cz.brivanex.sal

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Obsah AnimatedContent: podle stavu (měsíc, kotva) vykreslí mřížku celého měsíce s hlavičkou dní, nebo jeden týden.
 */
@Composable
internal fun AnimatedContentScope.CalendarWeekContent(
    target: Pair<Boolean, String>,
    selected: String, today: String,
    hall: HallModel, onSelect: (String) -> Unit
) {
    // The Boolean is the month flag; the String is the anchor, which is a month key in month mode
    // and a full day otherwise.
    val (month, anchor) = target
    // Appending "-01" turns a month key like "YYYY-MM" into "YYYY-MM-01", the first day, which the
    // grid is built from.
    val day = if (month) "$anchor-01" else anchor
    val days = if (month) Dates.monthGrid(day) else Dates.week(day)

    Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (month) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    4.dp
                ),
                verticalAlignment = Alignment.Top
            ) {
                // Labels come from the first seven grid days, so they follow whatever weekday the
                // grid starts on. Matching weight and spacing keep each label above its column.
                days.take(7).forEach { d ->
                    Text(
                        text = Dates.shortWeekday(d),
                        color = P.inkSoft,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }

        // A week gives one row, and a month grid gives one row per seven days. A final chunk
        // shorter than seven becomes a shorter row whose weighted cells stretch wider.
        days.chunked(7).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    4.dp
                ),
                verticalAlignment = Alignment.Top
            ) {
                // In month mode, days whose first seven characters differ from the anchor come
                // from another month and are dimmed. Weekday names show only in week mode.
                row.forEach { d ->
                    DayCell(
                        d,
                        selected = d == selected,
                        today = d == today,
                        dim = month && d.take(7) != anchor,
                        showWeekday = !month,
                        kinds = hall.kinds(d),
                        modifier = Modifier.weight(1f),
                        onClick = { onSelect(d) }
                    )
                }
            }
        }
    }
}
