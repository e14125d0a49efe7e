/*
 * Renders the card listing the user's own lessons from a schedule model, in one of three states.
 * Signed-out users get a sign-in prompt. Signed-in users with no entered name, and no row that
 * isMine accepts for a null name, get a prompt to enter one. Otherwise every row that isMine
 * accepts for the given name is gathered across all days and shown with its date and time. The
 * caller owns both the name and the naming flag, and this card only ever sets naming to true to
 * ask for name entry.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HowToReg
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Extension on LazyItemScope, so it is called from inside a lazy list's item block.
 */
@Composable
internal fun LazyItemScope.ScheduleMineItem(
    session: SessionModel,
    onSignIn: () -> Unit,
    name: String?,
    model: ScheduleModel,
    naming: MutableState<Boolean>,
) {
    Card(Modifier.tourTarget(TourTarget.ScheduleMine)) {
        CardTitle("Moje lekce", Icons.Rounded.HowToReg)
        when {
            // The sign-in check comes first, so a signed-out user never reaches the name checks.
            !session.isSignedIn -> {
                Muted(
                    "Přihlas se a propoj účet se svým jménem v rozpisu – tvoje lekce se tu ukážou samy.",
                )
                SecondaryButton("Přihlásit se", onClick = onSignIn)
            }

            // No name entered and nothing matched by the profile surname
            name == null && model.days.none { d ->
                d.rows.any { r ->
                    isMine(model, null, d, r)
                }
            } -> {
                Muted("Najdeme tě podle příjmení z profilu, nebo napiš, jak tě trenér v rozpisu píše.")
                SecondaryButton("Napsat jméno z rozpisu") { naming.value = true }
            }

            else -> {
                // flatMap keeps day order, and row order within each day, pairing each matched row
                // with its day so the date can be shown.
                val mine = model.days.flatMap { d ->
                    d.rows.filter { r -> isMine(model, name, d, r) }.map { r -> RowRef(d, r) }
                }
                // When name is null, this branch is reached only if some row already matched, so
                // an empty list implies an entered name that matched nothing.
                if (mine.isEmpty()) {
                    Muted("V rozpisu teď nejsi (hledáme „${name ?: ""}“).")
                }
                mine.forEach { ref ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(P.training.background)
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A day without a dateKey shows an empty title, and weight(1f) pushes the
                        // time range to the right edge.
                        Text(
                            ref.day.dateKey?.let { Dates.dayTitle(it) } ?: "",
                            modifier = Modifier.weight(1f),
                            color = P.ink,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 15.sp,
                        )
                        Text(
                            "${ref.row.start}–${ref.row.end}",
                            color = P.accent,
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp,
                        )
                    }
                }
                // Always shown in this branch, letting the user set or change the name by flipping
                // naming.
                Text(
                    if (name != null) "Jméno v rozpisu: $name · změnit" else "Zadat jméno z rozpisu ručně",
                    color = P.accent,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { naming.value = true },
                )
            }
        }
    }
}
