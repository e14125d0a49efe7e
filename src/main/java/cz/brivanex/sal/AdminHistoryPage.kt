/*
 * Shows the calendar change history and lets an admin undo an entry after a confirmation.
 * loadAdminHistory fills the loading, entries and error states. reload clears the error first, so
 * an old message does not stay up after a retry. AdminHistoryItem receives undoing, and a non-null
 * value opens the confirm dialog. undoAuditEntry gets the same states to report its result and
 * refresh.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/** Historie změn v kalendáři s možností změnu vrátit. */
@Composable
internal fun AdminHistoryPage(back: () -> Unit) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    // null means not loaded yet, which is different from an empty list.
    val entries = remember { mutableStateOf<List<AuditEntry>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val undoing = remember { mutableStateOf<AuditEntry?>(null) }
    val reload: suspend () -> Unit = {
        error.value = null
        loadAdminHistory(loading, entries, error)
    }
    LaunchedEffect(Unit) { reload() }
    ScreenScaffold({ AdminHeader(AdminPage.History, back) }, onRefresh = reload) {
        notice.value?.let { item { NoticeBanner(it) } }
        // The empty message depends on entries being non-null and empty, so it appears only after
        // a load has returned nothing.
        item { ListState(loading.value, error.value, entries.value?.isEmpty() == true, "Zatím žádné změny.") }
        items(entries.value.orEmpty()) { AdminHistoryItem(it, undoing) }
    }
    // The message uses the entry's title detail if there is one, otherwise the booking id, and an
    // empty string if both are missing.
    undoing.value?.let { entry ->
        ConfirmDialog(
            title = "Vrátit změnu?",
            message = "${entry.actor} ${entry.actionLabel} „${entry.detail("title") ?: entry.bookingId.orEmpty()}“.",
            action = "Vrátit",
            onDismiss = { undoing.value = null },
            onConfirm = { scope.launch { undoAuditEntry(entry, notice, error, loading, entries) } },
        )
    }
}
