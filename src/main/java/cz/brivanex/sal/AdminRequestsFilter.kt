/*
 * Two-pill switch between pending and all requests, backed by showAll.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AdminRequestsFilter(showAll: MutableState<Boolean>) {
    ChoicePills(
        options = listOf("pending" to "Čekající", "all" to "Všechny"),
        selected = if (showAll.value) "all" else "pending",
        onSelect = { key: String -> showAll.value = key == "all" },
    )
}
