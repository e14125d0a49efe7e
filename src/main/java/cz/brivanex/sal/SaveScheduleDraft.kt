/*
 * Sends a schedule draft to the server with a PUT and records the outcome in the caller's state.
 * On success the sent draft becomes the saved one, a notice is set and the error is cleared. On
 * failure only the error message is set.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun saveScheduleDraft(
    sending: ScheduleDraftState,
    saved: MutableState<ScheduleDraftState?>,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    runCatching {
        val raw = Api.raw(
            "PUT",
            "/api/rozpis",
            mapOf(
                "body" to sending.text,
                "cancelTrainings" to sending.cancelTrainings,
                "published" to sending.published,
                "title" to sending.title.trim(),
            ),
        )
        // An empty reply is read as an empty object
        try {
            // A blank reply decodes as an empty object, so the notice falls back to the default
            // text.
            Api.json.decodeFromString<MessageResponse>(raw.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }
        .onSuccess {
            saved.value = sending
            // The server's message wins when present, otherwise a fixed saved text is used.
            notice.value = it.message ?: "Uloženo."
            error.value = null
        }
        .onFailure { error.value = it.message }
    // This runs after both branches, so the saving flag clears on success and failure alike.
    saving.value = false
}
