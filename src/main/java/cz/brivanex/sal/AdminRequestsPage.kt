/*
 * Lists cancellation and move requests from the public schedule and hides those with status done
 * unless show-all is on. loadAdminRequests fills the requests, loading and error states. Each row
 * gets the scope, the URI handler and those same states.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalUriHandler

/** Žádosti o zrušení a přesun z veřejného rozpisu; čekající nebo všechny. */
@Composable
internal fun AdminRequestsPage(back: () -> Unit) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val loading = remember { mutableStateOf(true) }
    val requests = remember { mutableStateOf<List<ScheduleRequest>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val showAll = remember { mutableStateOf(false) }
    val reload: suspend () -> Unit = {
        error.value = null
        loadAdminRequests(loading, requests, error)
    }
    LaunchedEffect(Unit) { reload() }
    // The filter runs on every recomposition, so toggling showAll changes the list without a
    // reload. Any status other than done counts as open, including an unknown one.
    val shown = requests.value.filter { showAll.value || it.status != "done" }
    ScreenScaffold({ AdminHeader(AdminPage.Requests, back) }, onRefresh = reload) {
        item { AdminRequestsFilter(showAll) }
        item { AdminRequestsState(shown, loading, error) }
        // Rows are keyed by request id.
        items(shown, key = { it.id }) { AdminRequestItem(it, uriHandler, scope, error, loading, requests) }
    }
}
