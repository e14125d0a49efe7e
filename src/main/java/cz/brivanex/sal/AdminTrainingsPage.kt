/*
 * Lists recurring trainings grouped by weekday and uses one sheet for both adding and editing.
 * adminTrainingsReload fills the loading, trainings and error states. When the sheet reports a
 * message, the page closes the sheet, shows the message and reloads.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/** Pravidelné tréninky po dnech v týdnu; klepnutím na trénink se upravuje. */
@Composable
internal fun AdminTrainingsPage(back: () -> Unit) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val trainings = remember { mutableStateOf<List<RecurringTraining>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val adding = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<RecurringTraining?>(null) }
    val reload: suspend () -> Unit = {
        error.value = null
        adminTrainingsReload(loading, trainings, error)
    }
    LaunchedEffect(Unit) { reload() }
    ScreenScaffold({ AdminHeader(AdminPage.Trainings, back) { TrainingsHeaderAction(adding) } }, onRefresh = reload) {
        notice.value?.let { item { TrainingsNoticeItem(it) } }
        item { TrainingsListItem(loading, error, trainings) }
        // toSortedMap orders the weekday groups by the weekday's natural order. Each group is
        // sorted by AdminTrainingsStartComparator and keyed by its weekday.
        trainings.value.groupBy { it.weekday }.toSortedMap().forEach { (weekday, day) ->
            item(key = weekday) { TrainingsWeekdayItem(weekday, day.sortedWith(AdminTrainingsStartComparator()), editing) }
        }
    }
    // TrainingSheet receives editing.value, which is null when adding.
    if (adding.value || editing.value != null) {
        // close resets both flags, so it ends either mode.
        val close = {
            adding.value = false
            editing.value = null
        }
        TrainingSheet(editing.value, onDismiss = close) { message ->
            close()
            notice.value = message
            scope.launch { reload() }
        }
    }
}
