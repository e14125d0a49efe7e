/*
 * Supplies a lazy-list item composable that renders the teaching-times section heading through
 * SectionTitle with the Schedule icon.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.runtime.Composable

internal val lessonsTimesTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Časy výuky", Icons.Rounded.Schedule)
}
