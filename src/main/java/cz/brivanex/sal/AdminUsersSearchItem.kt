/*
 * Search field bound both ways to the shared search state. Each edit writes the new text back, and
 * recomposition shows the current value.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.AdminUsersSearchItem(search: MutableState<String>) {
    Field(
        "Hledat", search.value, { search.value = it }, "jméno nebo e-mail",
        icon = Icons.Rounded.Search
    )
}
