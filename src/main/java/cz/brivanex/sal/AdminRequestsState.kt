/*
 * Shows the loading, error or empty status for the admin requests list.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AdminRequestsState(shown: List<ScheduleRequest>, loading: MutableState<Boolean>, error: MutableState<String?>) {
    ListState(
        loading = loading.value,
        error = error.value,
        empty = shown.isEmpty(),
        emptyText = "Žádné žádosti.",
    )
}
