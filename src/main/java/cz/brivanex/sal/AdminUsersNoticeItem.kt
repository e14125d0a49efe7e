/*
 * Exposes NoticeBanner as a lazy-list item showing the given notice text.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.AdminUsersNoticeItem(notice: String) {
    NoticeBanner(notice)
}
