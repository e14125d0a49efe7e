/*
 * Renders the profile form's name, e-mail and phone fields with short explanatory notes under
 * surname and phone. Each field reads from and writes to a MutableState the caller owns, so the
 * caller keeps the edited values.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

@Composable
private fun ColumnScope.ProfileFieldsContent(
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
) {
    Field("Jméno", firstName.value, { firstName.value = it })
    Field("Příjmení", lastName.value, { lastName.value = it })
    FieldNote("Podle příjmení najdeme tvoje lekce v rozpisu externího trenéra.")
    // E-mail and phone only pick a keyboard type here; nothing in this form checks their format.
    Field("E-mail", email.value, { email.value = it }, keyboardType = KeyboardType.Email)
    Field("Telefon", phone.value, { phone.value = it }, placeholder = "nepovinné", keyboardType = KeyboardType.Phone)
    FieldNote("Vidí ho jen trenér, u kterého máš lekci, aby ti mohl napsat přes WhatsApp.")
}
