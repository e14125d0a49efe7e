package cz.brivanex.sal

import androidx.compose.runtime.Composable

/**
 * Renders the message through ErrorBanner with no extra layout or state.
 */
@Composable
private fun ErrorBannerItem(message: String) { ErrorBanner(message) }
