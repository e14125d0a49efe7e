/*
 * Shows a day field above a row of start and end time pickers, each writing its edits straight
 * into the state holder the caller passed in.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.AddBookingSheetDateTimeFields(
  day: MutableState<String>,
  start: MutableState<String>,
  end: MutableState<String>,
) {
  DateField("Den", day.value, onValueChange = { day.value = it })
  Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
    // Equal weights split the row's width evenly between the two pickers, after the 12 dp gap.
    TimePicker("Od", start.value, Modifier.weight(1f)) { start.value = it }
    TimePicker("Do", end.value, Modifier.weight(1f)) { end.value = it }
  }
}
