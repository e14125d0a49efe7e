/*
 * Lays out the booking title input and a row of start and end time pickers, with every change
 * written straight back into the caller's MutableState.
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
fun ColumnScope.BookingDetailFields(
    titleState: MutableState<String>,
    startState: MutableState<String>,
    endState: MutableState<String>,
) {
    Field("Název", titleState.value, { titleState.value = it })
    // Both pickers take weight(1f) in a row spaced by 12dp, so they split the remaining width
    // equally.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TimePicker(
            "Od",
            startState.value,
            Modifier.weight(1f),
            { startState.value = it },
        )
        TimePicker(
            "Do",
            endState.value,
            Modifier.weight(1f),
            { endState.value = it },
        )
    }
}
