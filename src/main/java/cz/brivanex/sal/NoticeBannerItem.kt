/*
 * Adds one lazy-list item that shows the given notice in NoticeBanner.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope

internal fun LazyListScope.NoticeBannerItem(notice: String) {
    item {
        NoticeBanner(notice)
    }
}
