/*
 * Lists each person from the people state as a row inside a column, with a divider between rows.
 * Each row shows a circular initials badge, the name and a send-request action. Every row shares
 * one sending flag: tapping an action sets it to true and launches sendPartnerRequest in the
 * caller's scope, handing over that person, the onSent callback and the error and sending states.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.PartnerSearchSheetItem(
    people: MutableState<List<PartnerPerson>>,
    scope: CoroutineScope,
    onSent: (String) -> Unit,
    sending: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // Reading people.value subscribes this composable, so replacing the list redraws all rows; an
    // empty list draws nothing.
    people.value.forEachIndexed { index, person ->
        if (index > 0) HorizontalDivider(color = P.line)
        Row(
            modifier = Modifier.padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For example, "Jan  Novák" gives "JN" because the empty piece from the double space
            // is filtered out; "Petr" gives "P" and a blank name gives an empty badge.
            Box(
                Modifier.size(36.dp).clip(CircleShape)
                    .background(brandBrush),
                contentAlignment = Alignment.Center
            ) {
                // Initials from the first two words of the name
                Text(
                    person.name.split(" ").filter { it.isNotEmpty() }.take(2)
                        .joinToString("") { it.take(1) }.uppercase(),
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(12.dp))
            // Weight 1 lets the name take the leftover width, pushing the action to the row's end.
            Text(
                person.name,
                Modifier.weight(1f),
                color = P.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Poslat žádost",
                Modifier.clickable(enabled = !sending.value) {
                    // Set before launching so every row's action is disabled on the next
                    // recomposition, blocking repeat taps while a request is pending.
                    sending.value = true
                    scope.launch { sendPartnerRequest(person, onSent, error, sending) }
                },
                color = P.accent,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
