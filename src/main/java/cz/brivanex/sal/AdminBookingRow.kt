/*
 * Renders one upcoming booking as a tappable card. A day box sits on the left, the title and a
 * muted line of time, kind and organizer sit in the middle, and a cleanup badge appears on the
 * right while the booking still waits for cleaning.
 */
package cz.brivanex.sal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Jedna nadcházející akce; klepnutím se otevře její detail. */
@Composable
internal fun AdminBookingRow(booking: Booking, onClick: () -> Unit) {
    // clip comes before clickable, so the touch ripple stays inside the 18 dp rounded corners.
    Card(Modifier.clip(RoundedCornerShape(18.dp)).clickable(onClick = onClick), 12) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            DayBox(booking.date)
            Column(Modifier.weight(1f)) {
                // A blank title is replaced by the kind label.
                Text(booking.title.ifBlank { booking.kindLabel }, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // listOfNotNull drops a null organizer and takeIf drops a blank one. Without an
                // organizer the line holds only the time and kind, with no trailing separator.
                Muted(
                    listOfNotNull("${booking.start}–${booking.end}", booking.kindLabel, booking.organizer?.takeIf { it.isNotBlank() })
                        .joinToString(" · "),
                    13,
                )
            }
            if (booking.waitsForCleanup) Badge("Čeká na úklid", P.cleanup)
        }
    }
}
