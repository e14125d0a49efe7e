/*
 * Posts a guest lesson booking for the trainer from the form states, then passes the server's
 * message to onDone or puts the error text into errorState. Either way, workingState is set back
 * to false at the end.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun submitGuestLesson(
    trainer: String,
    dayState: MutableState<String>,
    startState: MutableState<String>,
    endState: MutableState<String>,
    guestState: MutableState<String>,
    partnerState: MutableState<String>,
    phoneState: MutableState<String>,
    noteState: MutableState<String>,
    errorState: MutableState<String?>,
    workingState: MutableState<Boolean>,
    onDone: (String) -> Unit,
) {
    runCatching {
        val raw = Api.raw(
            "POST",
            "/api/lessons/${Api.segment(trainer)}/guest",
            mapOf(
                "date" to dayState.value,
                "end" to endState.value,
                "guest" to guestState.value.trim(),
                "note" to noteState.value.trim(),
                "partner" to partnerState.value.trim(),
                "phone" to phoneState.value.trim(),
                "start" to startState.value,
            ),
        )
        try {
            Api.json.decodeFromString<MessageResponse>(raw.ifBlank { "{}" })
        } catch (_: IllegalArgumentException) {
            // Decoding errors from kotlinx.serialization are IllegalArgumentExceptions; they are
            // replaced with an update hint, which runCatching then routes to errorState.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        onDone(it.message ?: "Lekce je zapsaná.")
    }.onFailure {
        errorState.value = it.message
    }
    workingState.value = false
}
