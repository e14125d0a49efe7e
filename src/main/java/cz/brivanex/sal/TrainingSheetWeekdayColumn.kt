/*
 * Draws a weekday picker and a row of start and end time pickers, each writing straight into the
 * caller's mutable states. The weekday stays an Int, while the pills work with its string form.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TrainingSheetWeekdayColumn(
    private val weekday: MutableIntState,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(cardScope: ColumnScope) {

        Text("Den", color = P.inkMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // Keys run from 1 to 7 and labels are the first two characters of weekdayNames at that
        // index, so index 0 of that list is never read here.
        ChoicePills((1..7).map { it.toString() to weekdayNames[it].take(2) }, weekday.intValue.toString()) { weekday.intValue = it.toInt() }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Equal weights split the row width evenly between the two pickers.
            TimePicker("Od", start.value, modifier = Modifier.weight(1f)) { start.value = it }
            TimePicker("Do", end.value, modifier = Modifier.weight(1f)) { end.value = it }
        }
    }
}
