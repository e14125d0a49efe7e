/*
 * Shows the booking name field and an event-type choice, both writing edits into caller-owned
 * state.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.AddBookingSheetNameFields(
  name: MutableState<String>,
  eventType: MutableState<String>,
) {
  Field("Název", name.value, { name.value = it }, placeholder = "např. Seminář latina")
  ChoicePills(
    options = listOf("seminar" to "Seminář", "soustredeni" to "Soustředění", "obsazeno" to "Obsazeno"),
    selected = eventType.value,
    onSelect = { eventType.value = it },
  )
  // The note appears only while the "obsazeno" key is selected, and it updates on each
  // recomposition because eventType is read here.
  if (eventType.value == "obsazeno") {
    FieldNote("Pravidelné tréninky v té době odpadnou.")
  }
}
