package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy-list wrapper that shows the given message as a notice banner.
 */
internal class NoticeBannerItem(private val message: String) {
  @Composable
  fun LazyItemScope.Content() {
    NoticeBanner(message = message)
  }
}
