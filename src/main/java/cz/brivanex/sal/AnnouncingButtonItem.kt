/*
 * Shows a secondary button that only raises the caller's announcing flag; nothing here sets it
 * back to false.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.AnnouncingButtonItem(announcing: MutableState<Boolean>) {
    // Each tap writes true, so repeated taps leave the flag unchanged.
    SecondaryButton(
        "Oznámit lidem v Info",
        icon = Icons.Rounded.Campaign,
        onClick = { announcing.value = true },
    )
}
