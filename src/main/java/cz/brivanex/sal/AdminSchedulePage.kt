/*
 * Edits the external trainer's schedule text and its settings, previews the parsed days, saves the
 * draft and offers an announcement. loadScheduleDraft fills the four editable fields and saved,
 * the last stored state. Comparing saved with the current fields decides whether saving is enabled
 * and whether the announce button appears. The text is parsed again only when it changes.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/** Editor rozpisu externího trenéra: text, nadpis, zveřejnění, náhled, uložení a oznámení. */
@Composable
internal fun AdminSchedulePage(back: () -> Unit) {
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val text = remember { mutableStateOf("") }
    val published = remember { mutableStateOf(false) }
    val cancelTrainings = remember { mutableStateOf(false) }
    // saved stays null until the draft has loaded, and the save button is disabled until then.
    val saved = remember { mutableStateOf<ScheduleDraftState?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val editingText = remember { mutableStateOf(false) }
    val preview = remember { mutableStateOf(false) }
    val announcing = remember { mutableStateOf(false) }
    val reload: suspend () -> Unit = {
        error.value = null
        loadScheduleDraft(title, text, published, cancelTrainings, saved, error)
    }
    LaunchedEffect(Unit) { reload() }
    // Because remember is keyed on the text, today's key is read only when the text changes. The
    // parse keeps the date from the last edit.
    val days = remember(text.value) { ScheduleParser.parse(text.value, Dates.todayKey()) }
    // current is rebuilt on every recomposition and compared with saved using == to find unsaved
    // edits.
    val current = ScheduleDraftState(title.value, text.value, published.value, cancelTrainings.value)
    ScreenScaffold({ AdminHeader(AdminPage.Schedule, back) }, onRefresh = reload) {
        notice.value?.let { item { NoticeBanner(it) } }
        error.value?.let { item { ErrorBanner(it) } }
        item {
            // The count adds up the Lesson rows across all parsed days. For example, days with 3
            // and 2 lessons give 5.
            AdminScheduleItem(saved.value != null, editingText, text, days, days.sumOf { day -> day.rows.count { it.kind == RowKind.Lesson } })
        }
        item { ScheduleDraftCard(title, published, cancelTrainings) }
        item {
            PrimaryButton(
                "Uložit rozpis",
                Modifier.fillMaxWidth(),
                enabled = saved.value != null && current != saved.value,
                loading = saving.value,
            ) {
                saving.value = true
                // saving is set before the launch, and saveScheduleDraft receives current as it
                // was at the moment of the click.
                scope.launch { saveScheduleDraft(current, saved, notice, error, saving) }
            }
        }
        // The announcement is offered only when the stored draft is published and has no unsaved
        // edits.
        if (saved.value?.published == true && current == saved.value) item { AnnouncingButtonItem(announcing) }
        if (days.isNotEmpty()) item { ScheduleItem(days, preview) }
    }
    if (editingText.value) ScheduleDraftTextSheet(text) { editingText.value = false }
    if (announcing.value) {
        // The announcement draft is built from the current title. A finished announcement closes
        // the sheet and shows its message as the notice.
        AnnouncementSheet(AnnouncementDraft.schedule(title.value), onDismiss = { announcing.value = false }) { message ->
            announcing.value = false
            notice.value = message
        }
    }
}
