/*
 * A lazy-list item that hands its fixed message string to NoticeBanner for display.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminBookingsNoticeItem(
    private val message: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        NoticeBanner(
            message = message,
        )
    }
}
