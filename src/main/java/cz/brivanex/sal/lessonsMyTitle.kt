/*
 * Supplies a lazy-list item composable that renders the my-lessons section heading through
 * SectionTitle with the EventAvailable icon.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EventAvailable
import androidx.compose.runtime.Composable

internal val lessonsMyTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Moje lekce", Icons.Rounded.EventAvailable)
}
