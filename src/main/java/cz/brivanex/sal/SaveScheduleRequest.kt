/*
 * Changes one schedule request's status on the server, stores any failure message in error, and
 * then reloads the list.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

// Toggles the request between "done" and "pending", then reloads the list.
suspend fun saveScheduleRequest(
    request: ScheduleRequest,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    requests: MutableState<List<ScheduleRequest>>,
) {
    runCatching {
        // Sends the opposite status: "done" becomes "pending", and any other value becomes "done".
        val body = Api.raw("PATCH", "/api/rozpis/zadosti/${Api.segment(request.id)}", mapOf("status" to if (request.status == "done") "pending" else "done"))
        try {
            // A blank body counts as an empty object. Parse errors, which extend
            // IllegalArgumentException, become a generic message.
            Api.json.decodeFromString(MessageResponse.serializer(), body.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.exceptionOrNull()?.let { error.value = it.message }
    // Runs whether or not the update failed.
    loadAdminRequests(loading, requests, error)
}
