/*
 * Builds a lazy-list section title with the request count; three requests show "(3)".
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.runtime.Composable

fun RequestsTitleItem(
    data: TrainerCalendar,
): @Composable LazyItemScope.() -> Unit =
    {
        SectionTitle("Žádosti o lekci (${data.requests.size})", Icons.Rounded.Inbox)
    }
