/*
 * Sends the trimmed schedule name to the profile endpoint by PUT and accepts the reply only if it
 * parses as a message. On success it calls onSaved, and on failure it stores the exception's
 * message.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

suspend fun saveScheduleName(nameState: MutableState<String>, onSaved: () -> Unit, errorState: MutableState<String?>, workingState: MutableState<Boolean>) {
    val result = runCatching {
        val body = Api.raw("PUT", "/api/account/profile", mapOf("scheduleName" to nameState.value.trim()))
        // An empty reply is read as an empty JSON object
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), if (body.isBlank()) "{}" else body)
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }
    result.onSuccess { onSaved() }
    result.onFailure {
        errorState.value = it.message
    }
    // Reset on both paths, after the callbacks have run.
    workingState.value = false
}
