/*
 * Posts the current and new password, decodes the reply, then hands the server's message or a
 * default to onSaved, or the failure's message to errorText.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

private suspend fun savePasswordForm(
    current: MutableState<String>,
    newPassword: MutableState<String>,
    onSaved: (String) -> Unit,
    errorText: MutableState<String?>,
    working: MutableState<Boolean>,
) {
    runCatching {
        val resp = Api.raw(
            "POST", "/api/account/password",
            mapOf("currentPassword" to current.value, "newPassword" to newPassword.value),
        )
        try {
            // An empty body is read as an empty JSON object.
            Api.json.decodeFromString(MessageResponse.serializer(), resp.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // Undecodable replies become this update prompt, which onFailure then shows.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }
        .onSuccess { onSaved(it.message ?: "Heslo je změněné.") }
        .onFailure { errorText.value = it.message }
    // Runs after either outcome, ending the busy state.
    working.value = false
}
