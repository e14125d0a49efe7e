/*
 * Supplies a lazy-list item composable for the empty state with no teaching times set, passing an
 * icon, title and message to EmptyCard.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.runtime.Composable

/**
 * The two message literals are joined with + into a single string.
 */
internal val lessonsNoTimesCard: @Composable LazyItemScope.() -> Unit = {
    EmptyCard(
        Icons.Rounded.Schedule, "Zatím žádné časy",
        "Přidej, kdy učíš – tanečníci pak uvidí volné lekce "
            + "a objednají si je."
    )
}
