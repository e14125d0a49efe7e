/*
 * Renders one schedule request as a card with a kind badge, an optional done badge, the lesson,
 * date and time line, the requester, and any preferred time or note. Below that is an action row.
 * The WhatsApp button appears only when the phone has digits. The secondary button launches
 * saveScheduleRequest in the caller's scope, passing the shared error, loading and requests states
 * so that call can work with them.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AdminRequestItem(
    request: ScheduleRequest,
    uriHandler: UriHandler,
    scope: CoroutineScope,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    requests: MutableState<List<ScheduleRequest>>,
) {
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the exact kind "move" gets the move label and colour; any other kind, including
            // unknown values, is shown as a cancellation.
            Badge(if (request.kind == "move") "Přesun" else "Zrušení", if (request.kind == "move") P.event else P.busy)
            Spacer(Modifier.weight(1f))
            if (request.status == "done") {
                Badge("Vyřízeno", P.free)
            }
        }
        Text("${request.lessonName} · ${Dates.dayTitle(request.date)} ${request.start}–${request.end}", color = P.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Muted("Žádá: ${request.requesterName}")
        // Null or blank values show no line at all.
        request.preferred?.takeIf { it.isNotBlank() }?.let { Muted("Hodilo by se: $it") }
        request.note?.takeIf { it.isNotBlank() }?.let { Muted(it, 13) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Keeps digits only, so "+420 123 456" becomes "420123456" for the link; a null phone
            // gives an empty string and hides the button.
            val phone = request.phone.orEmpty().filter { it.isDigit() }
            if (phone.isNotEmpty()) {
                Box(
                    Modifier
                        .weight(1f)
                        .height(44.dp)
                        .clip(CapsuleShape)
                        .background(Color(0xFF26AD61))
                        .clickable { uriHandler.openUri("https://wa.me/$phone") },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("WhatsApp", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
            // Both buttons have weight 1f, so they split the row evenly, or this one fills it
            // alone when there is no phone. The label offers undo for done requests.
            SecondaryButton(if (request.status == "done") "Vrátit" else "Vyřízeno", Modifier.weight(1f)) {
                scope.launch { saveScheduleRequest(request, error, loading, requests) }
            }
        }
    }
}
