/*
 * Renders one pending trainer request as a card with the requester's name, a muted detail line,
 * and a row of reject and approve buttons. Each button launches answerTrainerRequest in the given
 * scope with its approve flag. The shared notice, error, loading, users and requests states are
 * passed straight through to that call.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card for a pending trainer request with reject and approve buttons.
@Composable
internal fun LazyItemScope.TrainerRequestItem(
    request: TrainerRequest,
    scope: CoroutineScope,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    users: MutableState<List<AdminUser>>,
    requests: MutableState<List<TrainerRequest>>,
) {
    Card {
        Text(request.name, color = P.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // listOfNotNull drops missing fields, so a request with only a username shows just that
        // name with no stray separators. The request time is formatted only when it is present.
        Muted(listOfNotNull(request.username, request.email, request.requestedAt?.let { Dates.dateTime(it) }).joinToString(" · "), 12)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each pair maps a label to the approve flag passed to answerTrainerRequest. Equal
            // weight gives each button half the row.
            listOf(false to "Zamítnout", true to "Schválit").forEach { (approve, label) ->
                val onClick = remember(scope, approve, request) {
                    {
                        scope.launch {
                            answerTrainerRequest(approve, request, notice, error, loading, users, requests)
                        }
                        // This makes the lambda's type () -> Unit instead of returning the Job
                        // from launch.
                        Unit
                    }
                }
                // Approve gets the primary button style and reject gets the secondary one.
                if (approve) {
                    PrimaryButton(label, Modifier.weight(1f), onClick = onClick)
                } else {
                    SecondaryButton(label, Modifier.weight(1f), onClick = onClick)
                }
            }
        }
    }
}
