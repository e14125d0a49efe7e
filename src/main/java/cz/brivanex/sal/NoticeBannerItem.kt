package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.NoticeBannerItem(notice: String) {
    // Exposes NoticeBanner as a LazyItemScope extension so a lazy list can place it.
    NoticeBanner(notice)
}
