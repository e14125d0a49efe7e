/*
 * Shows one search text field whose value reads from and writes every edit into the shared query
 * state, then a note beneath it.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.PartnerSearchFields(query: MutableState<String>) {
    // The change handler is remembered, so the same lambda instance is kept across recompositions.
    Field(
        label = "Jméno nebo příjmení",
        value = query.value,
        onValueChange = remember { { it: String -> query.value = it } },
        placeholder = "např. Dvořáková",
        icon = Icons.Rounded.Search,
    )
    FieldNote("Na velikosti písmen ani háčcích a čárkách nezáleží.")
}
