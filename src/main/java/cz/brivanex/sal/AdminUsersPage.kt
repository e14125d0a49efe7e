/*
 * Manages user accounts. Pending trainer-account requests come first, then a search box and the
 * account list, with one sheet for both adding and editing. loadAdminUsers fills users and
 * requests together. Each request row gets the same states, so answering one can refresh both
 * lists. The search filter runs on every recomposition and needs no reload.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/** Účty: žádosti o trenérský účet, hledání, nový účet a správa účtu. */
@Composable
internal fun AdminUsersPage(back: () -> Unit) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val users = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val requests = remember { mutableStateOf<List<TrainerRequest>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val search = remember { mutableStateOf("") }
    val adding = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<AdminUser?>(null) }
    val reload: suspend () -> Unit = {
        error.value = null
        loadAdminUsers(loading, users, requests, error)
    }
    LaunchedEffect(Unit) { reload() }
    // The query is trimmed. An empty query matches every user, because contains("") is true.
    val query = search.value.trim()
    // A user matches when the username, display name or email contains the query, ignoring case.
    // Null fields are skipped.
    val shown = users.value.filter { user ->
        listOfNotNull(user.username, user.displayName, user.email).any { it.contains(query, ignoreCase = true) }
    }
    ScreenScaffold({ AdminHeader(AdminPage.Users, back) { AdminUsersAddButton(adding) } }, onRefresh = reload) {
        notice.value?.let { item { AdminUsersNoticeItem(it) } }
        if (requests.value.isNotEmpty()) {
            item { AdminUsersRequestsTitle(requests) }
            // The request: prefix keeps these keys apart from the user rows below, which are keyed
            // by bare username in the same lazy list. Without it, a requester who is also listed
            // as a user would give a duplicate key.
            items(requests.value, key = { "request:" + it.username }) {
                TrainerRequestItem(it, scope, notice, error, loading, users, requests)
            }
        }
        item { AdminUsersSearchItem(search) }
        item { AdminUsersListItem(loading, error, users) }
        items(shown, key = { it.username }) { user -> AdminUserRow(user) { editing.value = user } }
    }
    if (adding.value || editing.value != null) {
        val close = {
            adding.value = false
            editing.value = null
        }
        UserSheet(editing.value, onDismiss = close) { message ->
            close()
            // A blank message clears the notice instead of showing an empty banner.
            notice.value = message.ifBlank { null }
            scope.launch { reload() }
        }
    }
}
