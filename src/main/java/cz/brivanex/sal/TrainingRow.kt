/*
 * Draws one weekly training as a tappable rounded row: the time on the left, the title and
 * optional details in the middle, and a status badge on the right only when the training has a
 * status.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Jeden pravidelný trénink ve dni; klepnutím se otevře úprava. */
@Composable
internal fun TrainingRow(training: RecurringTraining, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(P.training.background)
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TimeColumn(training.start, training.end, P.training.ink)
        Column(Modifier.weight(1f)) {
            Text(training.title, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Blank alternate title or trainer are dropped, and with both gone no muted line is
            // drawn; alternateTitle "Latina" and trainer "" give "střídavě Latina".
            listOfNotNull(
                training.alternateTitle?.takeIf { it.isNotBlank() }?.let { "střídavě $it" },
                training.trainer?.takeIf { it.isNotBlank() },
            ).takeIf { it.isNotEmpty() }?.let { Muted(it.joinToString(" · "), 13) }
        }
        // Only the state "active" gets the training colors; every other state uses the closed
        // style.
        training.status?.let { Badge(it.getLabel(), if (it.state == "active") P.training else P.closed) }
    }
}
