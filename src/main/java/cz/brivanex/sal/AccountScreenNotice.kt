/*
 * Renders a message within a lazy list item by passing it to NoticeBanner unchanged.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AccountScreenNotice(message: String) {
  NoticeBanner(message)
}
