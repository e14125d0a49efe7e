/*
 * Supplies a lazy-list item composable for the empty state with no free slot, passing an icon,
 * title and message to EmptyCard.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassEmpty
import androidx.compose.runtime.Composable

internal val lessonsNoFreeCard: @Composable LazyItemScope.() -> Unit = {
    EmptyCard(Icons.Rounded.HourglassEmpty, "Teď nic volného",
        "Trenér zatím nemá volný termín. Zkus to později.")
}
