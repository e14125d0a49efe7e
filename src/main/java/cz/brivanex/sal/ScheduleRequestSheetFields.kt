/*
 * Renders three text inputs for name, phone and note inside a column. Each input reads from and
 * writes back to its own MutableState owned by the caller, so the caller holds the entered values
 * and reads them from those states.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

internal class ScheduleRequestSheetFields(
  private val nameState: MutableState<String>,
  private val phoneState: MutableState<String>,
  private val noteState: MutableState<String>,
) {
  @Composable
  fun ColumnScope.Content() {
    Field(
      label = "Tvoje jméno",
      value = nameState.value,
      onValueChange = remember { { it: String -> nameState.value = it } },
    )
    Field(
      label = "Telefon (nepovinné)",
      value = phoneState.value,
      onValueChange = remember { { it: String -> phoneState.value = it } },
      placeholder = "abychom se ozvali",
      keyboardType = KeyboardType.Phone,
    )
    // The note is the only field with singleLine set to false, so it shows two lines and accepts
    // line breaks.
    Field(
      label = "Poznámka",
      value = noteState.value,
      onValueChange = remember { { it: String -> noteState.value = it } },
      placeholder = "nepovinné",
      singleLine = false,
      lines = 2,
    )
  }
}
