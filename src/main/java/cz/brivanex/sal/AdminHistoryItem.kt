/*
 * Shows one audit entry as a card: who did what, a title, an optional day and time range, and when
 * it happened. When the entry can be undone, a tappable "Vrátit" capsule stores the entry in the
 * shared undoing state, and nothing is undone in this file.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Jeden záznam historie. Vpravo je tlačítko „Vrátit", pokud jde záznam vrátit. */
@Composable
internal fun AdminHistoryItem(entry: AuditEntry, undoing: MutableState<AuditEntry?>) {
    Card(Modifier, 12) {
        Row(Modifier, Arrangement.Start, Alignment.Top) {
            Column(Modifier.weight(1f), Arrangement.spacedBy(2.dp), Alignment.Start) {
                Text("${entry.actor} · ${entry.actionLabel}", color=P.inkMuted, fontSize=12.sp, fontWeight=FontWeight.SemiBold)
                // The title falls back to the booking id and then to an empty string, so this line
                // is drawn even when both are missing.
                Text(entry.detail("title") ?: entry.bookingId ?: "", color=P.ink, fontSize=15.sp, fontWeight=FontWeight.SemiBold)
                // The date line appears only when a "date" detail exists. A missing start or end
                // leaves that side of the dash empty.
                entry.detail("date")?.let { date ->
                    Muted("${Dates.dayTitle(date)} ${entry.detail("start").orEmpty()}–${entry.detail("end").orEmpty()}",13)
                }
                Text(Dates.dateTime(entry.timestamp), color=P.inkSoft, fontSize=11.sp)
            }
            if (entry.canUndo) {
                Text("Vrátit", Modifier.clip(CapsuleShape).background(P.subtle)
                    .clickable { undoing.value = entry }
                    .padding(horizontal=12.dp, vertical=6.dp),
                    P.accent, 13.sp, fontWeight=FontWeight.Bold)
            }
        }
    }
}
