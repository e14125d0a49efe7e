/*
 * Binds a text field to the new account's username, and each edit writes straight into the shared
 * state.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Pole pro přihlašovací jméno nového účtu.
@Composable
internal fun ColumnScope.UsernameField(username: MutableState<String>) {
    // remember keeps one callback across recompositions.
    val onChange = remember { { value: String -> username.value = value } }
    Field("Přihlašovací jméno", username.value, onChange, "jméno")
}
