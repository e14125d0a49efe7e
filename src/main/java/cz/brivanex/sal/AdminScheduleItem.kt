/*
 * Two admin cards: one shows the pasted schedule text and asks for editing on tap, the other
 * toggles a preview of the parsed days. Both take MutableState holders from the caller and only
 * write them on click, so the caller owns the edit and preview flags and must react to them. The
 * parsed days and lesson count arrive as parameters next to the raw text, so the badges and
 * preview show whatever the caller last parsed.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The card only ever sets editingText to true; clearing it and opening the editor are left to the
 * caller.
 */
@Composable
internal fun AdminScheduleItem(
    loaded: Boolean,
    editingText: MutableState<Boolean>,
    text: MutableState<String>,
    days: List<ScheduleDay>,
    lessonCount: Int,
) {
    // The click is disabled until loaded is true, so taps during loading do nothing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(P.surface)
            .border(1.dp, P.line, RoundedCornerShape(18.dp))
            .clickable(enabled = loaded) { editingText.value = true }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Text rozpisu",
                color = P.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The action label reads "Vložit" while the text is empty and "Upravit" once anything
            // is stored.
            Text(
                text = if (text.value.isEmpty()) "Vložit" else "Upravit",
                color = P.accent,
                fontWeight = FontWeight.Bold,
            )
        }
        // An empty text shows a hint in the softer color; long pasted text is cut to five lines.
        Text(
            text = text.value.ifEmpty { "Zatím prázdný. Klepni a vlož rozpis, jak ho trenér poslal." },
            color = if (text.value.isEmpty()) P.inkSoft else P.inkMuted,
            fontSize = 13.sp,
            fontFamily = FontFamily.Monospace,
            maxLines = 5,
        )
        // Badges appear only for non-empty text, even if days or lessonCount are non-zero.
        if (text.value.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only a size of exactly 1 gets the singular form, so 1 gives "1 den" while 0 or 3
                // give "0 dní" or "3 dní".
                Badge(
                    if (days.size == 1) "1 den" else "${days.size} dní",
                    P.training,
                )
                Badge("$lessonCount lekcí", P.event)
            }
        }
    }
}

/**
 * Card with a toggleable preview of the schedule as dancers see it, drawn with the
 * same [ScheduleRowView] the schedule screen uses.
 */
@Composable
internal fun ScheduleItem(days: List<ScheduleDay>, preview: MutableState<Boolean>) =
    Card {
        // Tapping anywhere on the header row flips the preview flag.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { preview.value = !preview.value },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Náhled, jak ho uvidí tanečníci", Modifier.weight(1f),
                color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                if (preview.value) "Skrýt" else "Ukázat",
                color = P.accent, fontWeight = FontWeight.SemiBold,
            )
        }
        // A day without a dateKey gets no heading, so its rows follow straight after the previous
        // day's rows.
        if (preview.value) days.forEach { day ->
            day.dateKey?.let { key ->
                Text(
                    dayTitleCapital(key),
                    color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            // Rows get four false flags and an empty click handler, so tapping them in the preview
            // does nothing.
            day.rows.forEach { ScheduleRowView(it, false, false, false, false) {} }
        }
    }
