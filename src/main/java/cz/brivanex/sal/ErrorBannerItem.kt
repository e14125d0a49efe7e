package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ErrorBannerItem(error: String) {
    // Exposes ErrorBanner as a LazyItemScope extension so a lazy list can place it.
    ErrorBanner(error)
}
