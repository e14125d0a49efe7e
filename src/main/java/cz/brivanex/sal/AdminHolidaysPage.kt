/*
 * Manages periods with no trainings: it loads the list, adds a period through a sheet and deletes
 * one after a confirmation. Each successful change launches reload, which clears the error and
 * calls loadAdminHolidays with the page states. The sheet's own fields are remembered inside the
 * if (adding) branch. They are dropped when the sheet closes and start fresh each time it opens.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/** Období bez tréninků: seznam, přidání a smazání. */
@Composable
internal fun AdminHolidaysPage(back: () -> Unit) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val holidays = remember { mutableStateOf<List<Holiday>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val adding = remember { mutableStateOf(false) }
    val removing = remember { mutableStateOf<Holiday?>(null) }
    val reload: suspend () -> Unit = {
        error.value = null
        loadAdminHolidays(loading, holidays, error)
    }
    LaunchedEffect(Unit) { reload() }
    ScreenScaffold({ AdminHeader(AdminPage.Holidays, back) { HolidaysAddButton(adding) } }, onRefresh = reload) {
        notice.value?.let { item { NoticeBanner(it) } }
        item { ListState(loading.value, error.value, holidays.value.isEmpty(), "Žádné prázdniny.") }
        // Rows are keyed by holiday id, so each row keeps its identity across reloads.
        items(holidays.value, key = { it.id }) { holiday -> HolidayRow(holiday) { removing.value = holiday } }
    }
    if (adding.value) {
        val label = remember { mutableStateOf("") }
        // Both ends default to today, so a one-day period is the starting point.
        val start = remember { mutableStateOf(Dates.todayKey()) }
        val end = remember { mutableStateOf(Dates.todayKey()) }
        val working = remember { mutableStateOf(false) }
        // The sheet has its own error state, so a failed save shows inside the sheet and not on
        // the page.
        val sheetError = remember { mutableStateOf<String?>(null) }
        BrandSheet(
            title = "Nové prázdniny",
            subtitle = "Tréninky v tom období neproběhnou.",
            onDismiss = { adding.value = false },
            actionLabel = "Přidat",
            enabled = label.value.isNotBlank(),
            loading = working.value,
            onAction = {
                working.value = true
                scope.launch {
                    // holidaySheetSave gets the field states, sheetError and working. Its trailing
                    // lambda closes the sheet, then starts the suspend reload in a separate
                    // coroutine from scope.
                    holidaySheetSave(start, end, label, sheetError, working) {
                        adding.value = false
                        scope.launch { reload() }
                    }
                }
            },
        ) {
            // The value returned by HolidaySheetContent is invoked to emit the label and date
            // fields.
            with(HolidaySheetContent(label, start, end)) { invoke() }
            sheetError.value?.let { ErrorBanner(it) }
        }
    }
    // A blank label is shown as Prázdniny, followed by the period that range builds from start and
    // end.
    removing.value?.let { holiday ->
        ConfirmDialog(
            title = "Smazat prázdniny?",
            message = "„${holiday.label.ifBlank { "Prázdniny" }}“ ${range(holiday.start, holiday.end)}",
            action = "Smazat",
            onDismiss = { removing.value = null },
            onConfirm = {
                scope.launch {
                    // deleteHoliday gets a callback that shows its message and launches a reload,
                    // plus the page error state for failures.
                    deleteHoliday(holiday, {
                        notice.value = it
                        scope.launch { reload() }
                    }, error)
                }
            },
        )
    }
}
