/*
 * Renders three masked text fields for the current password, the new one and its repetition, each
 * writing typed text straight back into its own caller-held MutableState.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ColumnScope.PasswordFieldsContent(
    current: MutableState<String>,
    newPassword: MutableState<String>,
    repeated: MutableState<String>,
) {
    Field("Současné heslo", current.value, { current.value = it }, password = true)
    Field("Nové heslo", newPassword.value, { newPassword.value = it }, password = true)
    Field("Nové heslo znovu", repeated.value, { repeated.value = it }, password = true)
}
