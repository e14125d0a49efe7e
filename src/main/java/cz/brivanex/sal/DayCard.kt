/*
 * Shows one day's program. A header has previous and next arrows, the day title and the opening
 * hours, followed by one row for each item from hall.items(day). Each item is a reserved booking,
 * a cancelled training or a free window. Four when expressions pick its style, end time, title and
 * detail line, and tapping a row passes the item to onItem. The arrows move the day through
 * onDayChange, and the card keeps no state of its own.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Program vybraného dne: akce, zrušené tréninky a volná okna. */
@Composable
internal fun DayCard(
    hall: HallModel,
    day: String,
    onDayChange: (String) -> Unit,
    onItem: (DayItem) -> Unit,
) {
    // A null from hall.hours means the hall is closed that day.
    val hours = hall.hours(day)
    val entries = hall.items(day)
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArrowButton(
                icon = Icons.Rounded.ChevronLeft,
                desc = "Předchozí den",
                onClick = { onDayChange(Dates.addDays(-1, day)) },
            )
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(dayTitleCapital(day), color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // Blank parts are filtered out. With an empty label, the line is just the opening
                // range with no trailing separator.
                Muted(
                    if (hours == null) "Sál je zavřený"
                    else listOf("Otevřeno ${hours.start}–${hours.end}", hours.label).filter { it.isNotBlank() }.joinToString(" · "),
                    13,
                )
            }
            ArrowButton(
                icon = Icons.Rounded.ChevronRight,
                desc = "Další den",
                onClick = { onDayChange(Dates.addDays(1, day)) },
            )
        }
        // The empty message is shown, and the column below is still emitted with no rows.
        if (entries.isEmpty()) Muted("Na tento den není nic v programu.")
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // These when expressions have no else branch, so they compile only because the three
            // DayItem kinds are exhaustive. A new kind must be added to all four.
            entries.forEach { entry ->
                val style = when (entry) {
                    is DayItem.Reserved -> P.style(entry.booking)
                    is DayItem.Cancelled -> P.closed
                    is DayItem.Free -> P.free
                }
                // The start comes from entry.start for every kind, but the end is read from a
                // different field for each kind.
                val end = when (entry) {
                    is DayItem.Reserved -> entry.booking.end
                    is DayItem.Cancelled -> entry.notice.end
                    is DayItem.Free -> entry.end
                }
                val title = when (entry) {
                    is DayItem.Reserved -> entry.booking.title.ifBlank { entry.booking.kindLabel }
                    is DayItem.Cancelled -> entry.notice.title.ifBlank { "Trénink" }
                    is DayItem.Free -> "Volno"
                }
                // For a booking, the trainer is preferred over the organizer. When both are null,
                // listOfNotNull leaves just the kind label; a blank name is not filtered here.
                val detail = when (entry) {
                    is DayItem.Reserved -> listOfNotNull(entry.booking.kindLabel, entry.booking.trainer ?: entry.booking.organizer)
                        .joinToString(" · ")
                    is DayItem.Cancelled -> "Trénink odpadá"
                    is DayItem.Free -> "Sál je volný"
                }
                // key(entry.key) ties each row's composition to its item, so rows keep their
                // identity when items are inserted or removed.
                key(entry.key) {
                    // clip comes before background, border and clickable, so the fill and the
                    // ripple stay inside the rounded shape. padding comes last, so it lies inside
                    // the click area.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(style.background)
                            .border(1.dp, style.line, RoundedCornerShape(12.dp))
                            .clickable { onItem(entry) }
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TimeColumn(entry.start, end, style.ink)
                        Column(Modifier.weight(1f)) {
                            // Only cancelled trainings are struck through.
                            Text(
                                title,
                                color = style.ink,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                                textDecoration = if (entry is DayItem.Cancelled) TextDecoration.LineThrough else null,
                            )
                            Muted(detail, 13)
                        }
                        // The cleanup badge appears only for reserved bookings that still wait for
                        // cleaning. The 6 dp spacer separates it from the text.
                        if (entry is DayItem.Reserved && entry.booking.waitsForCleanup) {
                            Spacer(Modifier.width(6.dp))
                            Badge("Čeká na úklid", P.cleanup)
                        }
                        // Cancelled items also get a Zrušeno badge in addition to the
                        // strike-through.
                        if (entry is DayItem.Cancelled) {
                            Spacer(Modifier.width(6.dp))
                            Badge("Zrušeno", P.closed)
                        }
                    }
                }
            }
        }
    }
}
