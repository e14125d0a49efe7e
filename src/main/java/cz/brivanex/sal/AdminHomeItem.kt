/*
 * Wraps the admin home links in a card with padding 6.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable

@Composable
fun AdminHomeItem(session: SessionModel, open: (AdminPage) -> Unit) {
    Card(padding = 6) {
        AdminHomeCardContent(session, open)
    }
}
