/*
 * Header button in a row that sets the shared adding flag to true when tapped. Nothing here resets
 * the flag, so the code that reads it must clear it.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.AdminUsersAddButton(adding: MutableState<Boolean>) {
    HeaderButton(Icons.Rounded.PersonAdd, "Přidat uživatele", { adding.value = true })
}
