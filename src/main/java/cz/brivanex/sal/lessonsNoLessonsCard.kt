/*
 * Supplies a lazy-list item composable for the empty state with no lessons yet, passing an icon,
 * title and message to EmptyCard.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EventAvailable
import androidx.compose.runtime.Composable

internal val lessonsNoLessonsCard: @Composable LazyItemScope.() -> Unit = {
    EmptyCard(Icons.Rounded.EventAvailable, "Zatím žádná lekce",
        "Vyber si volný termín níže.")
}
