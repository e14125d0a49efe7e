/*
 * Shows one announcement card. Edit and delete actions exist only when canEdit is true, and they
 * write into caller-owned state. Otherwise both callbacks are null.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun AnnouncementItem(
    announcement: Announcement,
    canEdit: Boolean,
    editing: MutableState<AnnouncementDraft?>,
    deleting: MutableState<Announcement?>,
) {
    AnnouncementCard(
        announcement = announcement,
        onEdit = if (canEdit) {
            {
                // The edit action fills the editing slot with a draft copied field by field from
                // the announcement.
                editing.value = AnnouncementDraft(
                    announcement.id, announcement.title, announcement.body,
                    announcement.kind, announcement.audience, announcement.pinned,
                )
            }
        } else null,
        onDelete = if (canEdit) {
            { deleting.value = announcement }
        } else null,
    )
}
