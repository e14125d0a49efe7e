/*
 * Request-section heading whose count comes from the shared request list. For example, three
 * pending requests render as (3).
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.AdminUsersRequestsTitle(requests: MutableState<List<TrainerRequest>>) {
    SectionTitle("Žádosti o trenérský účet (${requests.value.size})")
}
