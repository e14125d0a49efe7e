/*
 * Sends a DELETE for one trainer window, shows the server's message as a notice or any failure as
 * an error, then clears the pending deletion and reloads the selected trainer's calendar.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

private suspend fun deleteWindow(
    trainerId: String?,
    window: TrainerWindow,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    deletingWindow: MutableState<TrainerWindow?>,
    selected: MutableState<String>,
    calendar: MutableState<TrainerCalendar?>
) {
    runCatching {
        val text = Api.raw("DELETE", "/api/lessons/${Api.segment(trainerId.orEmpty())}/windows/${Api.segment(window.id)}")
        try {
            // An empty body is read as an empty object
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // kotlinx serialization errors extend IllegalArgumentException; rethrowing routes a
            // readable message to error.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }
        .onSuccess { notice.value = it.message }
        .onFailure { error.value = it.message }
    // Cleared on both success and failure, before the reload.
    deletingWindow.value = null
    loadCalendar(selected.value, calendar, error)
}
