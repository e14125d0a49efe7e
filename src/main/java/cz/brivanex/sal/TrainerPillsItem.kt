/*
 * Builds a lazy-list item of pills, one per trainer. Picking a pill selects that trainer, saves it
 * under the preference key "lessons.trainer" and launches a calendar load.
 */
package cz.brivanex.sal

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun TrainerPillsItem(
    prefs: SharedPreferences,
    scope: CoroutineScope,
    trainers: MutableState<List<TrainerInfo>>,
    selected: MutableState<String?>,
    calendar: MutableState<TrainerCalendar?>,
    error: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit =
    {
        val items = trainers.value.map { it.trainer to it.name }
        val current = selected.value ?: ""
        val onTrainerPicked: (String) -> Unit =
            remember(prefs, scope) {
                { trainer ->
                    selected.value = trainer
                    // apply() writes the preference asynchronously, so the UI thread is not
                    // blocked.
                    prefs.edit().putString("lessons.trainer", trainer).apply()
                    // selected is set before launching, so the action captures this trainer and
                    // drops its result if another is picked meanwhile.
                    scope.launch(block = LoadCalendarAction(selected, calendar, error))
                }
            }
        ChoicePills(items, current, onSelect = onTrainerPicked)
    }
