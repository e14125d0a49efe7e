/*
 * Renders the audience, pin and push controls of the announcement form, writing each choice
 * straight into caller-owned state. The audience pills store the key all or members, and that key
 * also drives the push subtitle. The push toggle only exists while creating, which matches
 * saveAnnouncement sending push only then.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.AnnouncementToggles(
    isNew: Boolean,
    audience: MutableState<String>,
    pinned: MutableState<Boolean>,
    push: MutableState<Boolean>,
) {
    Text(
        "Kdo ho uvidí",
        color = P.inkMuted,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
    // The state holds the left-hand key, never the displayed label.
    ChoicePills(
        listOf("all" to "Všichni", "members" to "Jen přihlášení"),
        audience.value,
    ) { audience.value = it }
    ToggleRow("Připnout nahoru", pinned.value) { pinned.value = it }
    // The push notification is only offered for new announcements.
    if (isNew) {
        ToggleRow(
            label = "Poslat upozornění",
            checked = push.value,
            sub = if (audience.value == "members")
                "Na telefony s přihlášeným účtem a zapnutými oznámeními klubu."
            else
                "Všem, kdo mají zapnutá oznámení klubu.",
            onChange = { push.value = it },
        )
    }
}
