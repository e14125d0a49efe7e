package cz.brivanex.sal

import androidx.compose.runtime.Composable

/** List item: a notice banner with the given text. */
@Composable
internal fun TrainingsNoticeItem(text: String) {
    // The text is passed through unchanged, including when it is empty.
    NoticeBanner(text)
}
