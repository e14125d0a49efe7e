/*
 * Renders a card with two stacked admin links, one for the roster and one for its requests. Each
 * link passes a fixed AdminPage to the caller's open callback rather than navigating itself.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.runtime.Composable

/** Rozpis a jeho žádosti */
@Composable
internal fun LazyItemScope.AdminHomeRosterItem(open: (AdminPage) -> Unit) = Card(padding = 6) {
    Column {
        AdminLink(
            Icons.Rounded.EditNote,
            "Rozpis",
            "Text rozpisu a zveřejnění",
            onClick = { open(AdminPage.Schedule) },
        )
        // This single divider separates the two links; there is none above the first link or below
        // the last.
        AdminDivider()
        AdminLink(
            Icons.Rounded.Inbox,
            "Žádosti o zrušení a přesun",
            "Z veřejného rozpisu",
            onClick = { open(AdminPage.Requests) },
        )
    }
}
