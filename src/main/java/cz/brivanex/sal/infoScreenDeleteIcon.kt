/*
 * Stores a composable lambda that draws the rounded Delete icon with a Czech accessibility label.
 */
package cz.brivanex.sal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val infoScreenDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Delete, "Smazat oznámení", tint = P.inkMuted)
}
