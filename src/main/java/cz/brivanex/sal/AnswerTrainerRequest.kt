/*
 * Sends one PATCH that approves or declines a trainer request, named by username. On success the
 * server's message goes to notice, and any failure sets error to the exception message. Users and
 * requests are reloaded after both outcomes.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

suspend fun answerTrainerRequest(
    approve: Boolean, request: TrainerRequest,
    notice: MutableState<String?>, error: MutableState<String?>,
    loading: MutableState<Boolean>,
    users: MutableState<List<AdminUser>>, requests: MutableState<List<TrainerRequest>>
) {
    runCatching {
        val body = Api.raw(
            "PATCH", "/api/admin-users",
            mapOf("trainerRequest" to if (approve) "approve" else "decline", "username" to request.username)
        )
        // Prázdná odpověď se čte jako prázdný objekt
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), body.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // A malformed reply raises a serialization error, which is an
            // IllegalArgumentException. Rethrowing it as ApiException gives error a readable
            // message.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess { notice.value = it.message }
        .onFailure { error.value = it.message }
    loadAdminUsers(loading, users, requests, error)   // obnov seznam i žádosti
}
