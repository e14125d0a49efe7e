/*
 * Renders a card of three tappable admin links stacked in a column. Each link hands a fixed
 * AdminPage value to the caller's open callback, so the screen that supplies open decides how to
 * navigate.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BeachAccess
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.runtime.Composable

/** Akce v sále a pravidelnost */
@Composable
internal fun LazyItemScope.AdminHomeLinksItem(open: (AdminPage) -> Unit) = Card(padding = 6) {
    Column {
        AdminLink(
            Icons.Rounded.CalendarMonth,
            "Akce",
            "Nadcházející akce v sále",
            onClick = { open(AdminPage.Bookings) },
        )
        // Dividers sit only between links, so adding a link means adding a divider before it,
        // never after the last one.
        AdminDivider()
        AdminLink(
            Icons.Rounded.Repeat,
            "Pravidelné tréninky",
            "Přidat, upravit, pozastavit",
            onClick = { open(AdminPage.Trainings) },
        )
        AdminDivider()
        AdminLink(
            Icons.Rounded.BeachAccess,
            "Prázdniny",
            "Období bez tréninků",
            onClick = { open(AdminPage.Holidays) },
        )
    }
}
