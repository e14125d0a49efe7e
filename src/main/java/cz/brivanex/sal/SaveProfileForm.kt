/*
 * Sends every profile field, trimmed, to the profile endpoint and decodes the reply. It then
 * reports the server's message or a default through onSaved, or the failure's message through
 * errorText, and clears working either way.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

private suspend fun saveProfileForm(
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    partnerName: MutableState<String>,
    phone: MutableState<String>,
    scheduleName: MutableState<String>,
    onSaved: (String) -> Unit,
    errorText: MutableState<String?>,
    working: MutableState<Boolean>,
) {
    runCatching {
        val resp = Api.raw(
            "PUT", "/api/account/profile",
            mapOf(
                "displayName" to listOf(firstName.value.trim(), lastName.value.trim())
                    .filter { it.isNotEmpty() }.joinToString(" "),
                "email" to email.value.trim(),
                "firstName" to firstName.value.trim(),
                "lastName" to lastName.value.trim(),
                "partnerName" to partnerName.value.trim(),
                "phone" to phone.value.trim(),
                "scheduleName" to scheduleName.value.trim(),
            ),
        )
        try {
            // An empty body is read as an empty JSON object.
            Api.json.decodeFromString(MessageResponse.serializer(), resp.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // Decode failures surface as this update prompt rather than the parser's own message.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }
        .onSuccess { onSaved(it.message ?: "Profil je uložený.") }
        .onFailure { errorText.value = it.message }
    working.value = false
}
