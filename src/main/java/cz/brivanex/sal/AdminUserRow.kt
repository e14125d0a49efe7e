/*
 * Draws one user account as a tappable card. It shows the display name, a muted line with the
 * username and email, a club badge for members and a role badge.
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

/** Jeden účet v seznamu; klepnutím se otevře jeho správa. */
@Composable
internal fun AdminUserRow(user: AdminUser, onClick: () -> Unit) {
    Card(Modifier.clip(RoundedCornerShape(18.dp)).clickable(onClick = onClick), 12) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A null or blank display name is replaced by the username.
                Text(user.displayName?.takeIf { it.isNotBlank() } ?: user.username, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // listOfNotNull drops a null email, which leaves only the username.
                Muted(listOfNotNull(user.username, user.email).joinToString(" · "), 13)
            }
            // clubMember is nullable. Only an explicit true shows the badge; null and false do
            // not.
            if (user.clubMember == true) Badge("TK Vzorov", P.free)
            Badge(user.roleValue.label, P.event)
        }
    }
}
