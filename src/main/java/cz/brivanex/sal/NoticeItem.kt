/*
 * Shows one notice banner as an item in a lazy list.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.NoticeItem(text: String) {
    NoticeBanner(text)
}
