/*
 * Sends a DELETE for the user's username, then passes the server's message, or a default text, to
 * onDone; any failure goes into errorState instead.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun deleteUserAction(
    user: AdminUser,
    onDone: (String) -> Unit,
    errorState: MutableState<String?>,
) {
    runCatching {
        val body = Api.raw("DELETE", "/api/admin-users", mapOf("username" to user.username))
        try {
            // A blank body is read as an empty object, so a successful delete still reports the
            // default text.
            Api.json.decodeFromString<MessageResponse>(body.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess { onDone(it.message ?: "Účet je smazaný.") }.onFailure { errorState.value = it.message }
}
