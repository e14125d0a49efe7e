/*
 * Builds the admin home card links from the session's permissions. Each link passes its own page
 * to open, and a link is left out when its permission is missing.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
fun AdminHomeCardContent(session: SessionModel, open: (AdminPage) -> Unit) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (session.canManageUsers) AdminLink(Icons.Rounded.ManageAccounts, "Uživatelé", "Práva, žádosti trenérů, hesla") { open(AdminPage.Users) }
        // The divider appears only when both links are shown, so a lone link has no stray
        // separator. With neither permission the column is empty.
        if (session.canManageUsers && session.canSeeStats) AdminDivider()
        if (session.canSeeStats) AdminLink(Icons.Rounded.History, "Historie změn", "Kdo co změnil, vrácení změny") { open(AdminPage.History) }
    }
}
