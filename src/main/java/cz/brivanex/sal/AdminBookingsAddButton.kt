/*
 * Renders a header add button whose click sets a shared adding flag to true.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The caller owns the flag; this button only sets it to true and never resets it.
 */
internal class AdminBookingsAddButton(
    private val adding: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        HeaderButton(
            icon = Icons.Rounded.Add,
            contentDescription = "Přidat akci",
            onClick = {
                adding.value = true
            },
        )
    }
}
