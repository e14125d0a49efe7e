/*
 * Posts a request for the chosen slot to the trainer's lessons endpoint, sending the trimmed note
 * and partner. The server's message, or a default text, goes to onDone, and a failure's message
 * goes to errorState. loadingState is only ever cleared here.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

suspend fun submitLessonRequest(
    calendar: TrainerCalendar, slot: LessonSlot,
    noteState: MutableState<String>,
    partnerState: MutableState<String>,
    onDone: (String) -> Unit,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
) {
    runCatching {
        val body = mapOf(
            "date" to slot.date,
            "end" to slot.end,
            "note" to noteState.value.trim(),
            "partner" to partnerState.value.trim(),
            "start" to slot.start
        )
        val text = Api.raw("POST", "/api/lessons/" + Api.segment(calendar.trainer), body)
        try {
            // A blank reply is decoded as an empty object, so message is null and onDone gets the
            // default text instead of a parse error.
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (_: IllegalArgumentException) {
            throw ApiException("Server odpověděl neočekávaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess { onDone(it.message ?: "Žádost je odeslaná.") }
        .onFailure { if (it is CancellationException) throw it; errorState.value = it.message }
    // Runs after either outcome; on failure errorState gets the exception's message, which may be
    // null. A cancelled request ends above, with the sheet's scope.
    loadingState.value = false
}
