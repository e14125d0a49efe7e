/*
 * For users who can edit, adds a header button that opens the editor by setting editing to a
 * fresh, empty AnnouncementDraft.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.InfoScreenHeaderActions(canEdit: Boolean, editing: MutableState<AnnouncementDraft?>) {
    if (canEdit) {
        HeaderButton(Icons.Rounded.Add, "Přidat oznámení") { editing.value = AnnouncementDraft() }
    }
}
