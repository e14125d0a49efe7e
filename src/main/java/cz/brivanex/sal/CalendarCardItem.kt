/*
 * Adds one lazy-list item that shows the hall calendar as a tour target, with month or week mode
 * and the selected day held in state owned by the caller.
 */
package cz.brivanex.sal

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal fun LazyListScope.CalendarCardItem(
    hall: HallModel,
    month: MutableState<Boolean>,
    prefs: SharedPreferences,
    day: MutableState<String>
) {
    item {
        Box(Modifier.tourTarget(TourTarget.CalendarCard), contentAlignment = Alignment.TopStart) {
            // Changing mode updates the shared flag and saves "month" or "week" under
            // calendar.mode with apply(), which writes in the background; picking a date only
            // updates the day state and saves nothing.
            CalendarCard(
                hall = hall,
                selectedDate = day.value,
                showingMonth = month.value,
                onModeChange = {
                    month.value = it
                    prefs.edit().putString("calendar.mode", if (it) "month" else "week").apply()
                },
                onDateSelected = { day.value = it }
            )
        }
    }
}
