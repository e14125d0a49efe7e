/*
 * Renders a secondary button inside a lazy list item; tapping it sets the shared addingWindow
 * state to true.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.AddWindowItem(
    addingWindow: MutableState<Boolean>
) {
    // Remembered without keys, so recompositions hand SecondaryButton the same onClick instance.
    val onClick = remember { { addingWindow.value = true } }
    SecondaryButton("Přidat čas výuky", icon = Icons.Rounded.Add, onClick = onClick)
}
