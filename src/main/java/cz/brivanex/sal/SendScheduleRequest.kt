/*
 * Posts a schedule request built from the chosen row and the form states. It then passes the
 * server's message to onDone or stores the error text, and resets the working flag either way.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun sendScheduleRequest(ref: RowRef, kindState: MutableState<String>, noteState: MutableState<String>, phoneState: MutableState<String>, preferredState: MutableState<String>, nameState: MutableState<String>, onDone: (String) -> Unit, errorState: MutableState<String?>, workingState: MutableState<Boolean>) {
    val result = runCatching {
        // A missing date key or start time is sent as an empty string, the text fields are
        // trimmed, and the kind is sent as it is.
        val body = Api.raw("POST", "/api/rozpis/zadosti", mapOf("date" to (ref.day.dateKey ?: ""), "kind" to kindState.value, "lessonName" to ref.row.text, "note" to noteState.value.trim(), "phone" to phoneState.value.trim(), "preferred" to preferredState.value.trim(), "requesterName" to nameState.value.trim(), "start" to (ref.row.start ?: "")))
        // An empty reply is read as an empty JSON object
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), if (body.isBlank()) "{}" else body)
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }
    // When the decoded reply carries no message, the default confirmation text is used instead.
    result.onSuccess { onDone(it.message ?: "Žádost je odeslaná.") }
    result.onFailure {
        errorState.value = it.message
    }
    workingState.value = false
}
