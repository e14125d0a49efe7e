/*
 * Adds one lazy-list item that shows the given error in ErrorBanner.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.ErrorBannerItem(error: String) {
    item {
        ErrorBanner(error)
    }
}
