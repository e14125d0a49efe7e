package cz.brivanex.sal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card with a toggleable preview of the schedule as dancers see it, drawn with the
 * same [ScheduleRowView] the schedule screen uses.
 */
@Composable
private fun ScheduleItem(days: List<ScheduleDay>, preview: MutableState<Boolean>) =
    Card {
        // The whole header row toggles the preview on tap, not just the label on the right.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { preview.value = !preview.value },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Náhled, jak ho uvidí tanečníci", Modifier.weight(1f),
                color = p.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                if (preview.value) "Skrýt" else "Ukázat",
                color = p.accent, fontWeight = FontWeight.SemiBold,
            )
        }
        // Days render only while the preview is on; a day whose dateKey is null gets no title, but
        // its rows still show.
        if (preview.value) days.forEach { day ->
            day.dateKey?.let { key ->
                Text(
                    Dates.dayTitle(key).replaceFirstChar { it.titlecase(Dates.czech) },
                    color = p.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            // The trailing lambda is empty, so tapping a preview row does nothing.
            day.rows.forEach { ScheduleRowView(it, false, false, false, false) {} }
        }
    }
