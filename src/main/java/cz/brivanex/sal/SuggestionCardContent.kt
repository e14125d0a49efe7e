/*
 * Shows a surname match found in the schedule and asks the user to confirm or reject linking it to
 * their account. Both buttons route through launchAction. It posts the choice and puts the
 * server's message into the shared notice state. It refreshes the session only on confirmation and
 * reloads the schedule model whether or not the request succeeded. A failure is written to
 * model.error after that reload.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonSearch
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

internal class SuggestionCardContent(
  private val suggestion: String,
  private val scope: CoroutineScope,
  private val model: ScheduleModel,
  private val session: SessionModel,
  private val notice: MutableState<String?>,
) {
  @Composable
  fun ColumnScope.Content() {
    CardTitle(
      text = "Tohle jsi ty?",
      icon = Icons.Rounded.PersonSearch,
    )
    Text(
      text = suggestion,
      color = P.accent,
      fontSize = 17.sp,
      fontWeight = FontWeight.SemiBold,
    )
    Muted(
      text = "V rozpisu jsme našli tvoje příjmení. Když potvrdíš, budeš tu mít své lekce (i partnerovy) a připomínky k nim.",
    )

    Row(
      horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The Boolean in each pair is both the value posted to the server and the switch between
      // primary and secondary styling.
      val labels = listOf(true to "Ano, to jsem já", false to "Nejsem")
      for ((confirm, label) in labels) {
        // The click lambda is rebuilt only when scope, confirm or model changes, so recompositions
        // reuse the same handler.
        val action = remember(scope, confirm, model) {
          { launchAction(scope, model, session, confirm, notice) }
        }
        // Both buttons take weight 1f, so they split the row's width equally.
        if (confirm) {
          PrimaryButton(
            text = label,
            modifier = Modifier.weight(1f),
            onClick = action,
          )
        } else {
          SecondaryButton(
            text = label,
            modifier = Modifier.weight(1f),
            onClick = action,
          )
        }
      }
    }
  }

  companion object {
    private fun launchAction(
      scope: CoroutineScope,
      model: ScheduleModel,
      session: SessionModel,
      confirm: Boolean,
      notice: MutableState<String?>,
    ) {
      scope.launch {
        // Catches failures from the request and the ApiException thrown below, leaving either the
        // decoded MessageResponse or the exception in result.
        val result = runCatching {
          val raw = Api.raw(
            "POST",
            "/api/account/schedule-link",
            mapOf(Pair("confirm", confirm)),
          )
          try {
            Api.json.decodeFromString(
              MessageResponse.serializer(),
              raw.ifBlank { "{}" },
            )
          } catch (cause: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
          }
        }
        if (result.isSuccess) {
          notice.value = result.getOrThrow().message
          // Rejecting the suggestion leaves the session untouched.
          if (confirm) session.refresh()
        }
        // Vždy znovu načíst.
        model.load()
        // Any failure from the request or from decoding ends up in model.error, set after the
        // reload, which would otherwise clear it.
        val previousException = result.exceptionOrNull()
        if (previousException != null) {
          model.error = previousException.message
        }
      }
    }
  }
}
