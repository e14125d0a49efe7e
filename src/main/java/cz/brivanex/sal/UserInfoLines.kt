/*
 * Lists read-only account details: the username always appears, while e-mail, creation time and
 * creator each appear only when not null.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Údaje o existujícím účtu, jen k nahlédnutí.
@Composable
internal fun ColumnScope.UserInfoLines(user: AdminUser) {
    InfoLine("Přihlašovací jméno", user.username)
    user.email?.let { InfoLine("E-mail", it) }
    user.createdAt?.let { InfoLine("Vytvořen", Dates.dateTime(it)) }
    user.createdBy?.let { InfoLine("Kým / jak", it) }
}
