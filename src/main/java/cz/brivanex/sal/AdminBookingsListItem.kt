/*
 * A lazy-list item that passes the hall's loading and error state, and whether the upcoming list
 * is empty, to ListState.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminBookingsListItem(
    private val hall: HallModel,
    private val upcoming: List<Booking>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        ListState(
            loading = hall.isLoading,
            error = hall.error,
            empty = upcoming.isEmpty(),
            emptyText = "Žádné nadcházející akce.",
        )
    }
}
