/*
 * Stores a composable lambda that draws the rounded EditNote icon with a Czech accessibility
 * label.
 */
package cz.brivanex.sal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val infoScreenEditIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.EditNote, "Upravit oznámení", tint = P.inkMuted)
}
