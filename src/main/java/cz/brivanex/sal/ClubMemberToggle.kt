/*
 * Shows the club-member flag as a toggle row, and each flip writes the new value straight back
 * into the shared state.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Přepínač příznaku člena klubu.
@Composable
internal fun ColumnScope.ClubMemberToggle(clubMember: MutableState<Boolean>) {
    // remember keeps a single lambda across recompositions, so ToggleRow gets the same callback
    // each time.
    val onChange = remember { { value: Boolean -> clubMember.value = value } }
    ToggleRow(
        "TK Vzorov",
        clubMember.value,
        "Člen klubu, vidí i soustředění jen pro TK Vzorov.",
        onChange
    )
}
