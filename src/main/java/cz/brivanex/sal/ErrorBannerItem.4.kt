package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy-list wrapper that shows the given message as an error banner.
 */
internal class ErrorBannerItem(private val message: String) {
  @Composable
  fun LazyItemScope.Content() {
    ErrorBanner(message = message)
  }
}
