/*
 * Renders the password field of a user sheet as a composable lambda, writing each edit straight
 * into the caller's passwordState.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UserSheetPasswordContent(
    private val user: AdminUser?,
    private val passwordState: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(receiver: ColumnScope) = with(receiver) {
        Field(
            if (user == null) "Heslo (aspoň 8 znaků)" else "Nové heslo",
            passwordState.value,
            { passwordState.value = it },
            placeholder = if (user == null) "heslo" else "nevyplněno = beze změny",
            password = true,
        )
        // A null user means a new account: it gets its own label and placeholder and no note,
        // while an existing user is told the old password stops working.
        if (user != null) {
            FieldNote("Nové heslo předej uživateli osobně, dosavadní přestane platit.")
        }
    }
}
