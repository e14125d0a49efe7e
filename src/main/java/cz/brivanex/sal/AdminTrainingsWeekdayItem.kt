package cz.brivanex.sal

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** List item: a card for one weekday listing its trainings; tapping one starts editing it. */
@Composable
internal fun TrainingsWeekdayItem(
    weekday: Int,
    day: List<RecurringTraining>,
    editing: MutableState<RecurringTraining?>,
) {
    Card {
        // weekday indexes weekdayNames directly, so it must be within that list's bounds or this
        // throws.
        Text(
            weekdayNames[weekday],
            color = P.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        // Each row captures its own training for the edit. An empty list leaves only the weekday
        // name.
        day.forEach { t ->
            TrainingRow(t) { editing.value = t }
        }
    }
}
