package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Create a recurring holiday period. POSTs /api/recurring-holidays; calls [onDone]
 * on success, otherwise shows the error message.
 */
suspend fun holidaySheetSave(
    start: MutableState<String>,
    end: MutableState<String>,
    label: MutableState<String>,
    error: MutableState<String?>,
    working: MutableState<Boolean>,
    onDone: () -> Unit,
) {
    // runCatching also catches the decoding error below, so every failure ends up in onFailure and
    // the sheet stays open.
    runCatching {
        val text = Api.raw(
            "POST",
            "/api/recurring-holidays",
            mapOf(
                "end" to end.value,
                "label" to label.value.trim(),
                "start" to start.value,
            ),
        )
        // An empty body counts as an empty response object.
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // Decode errors in kotlinx.serialization are IllegalArgumentException subclasses; they
            // are replaced with a readable message.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        onDone()
    }.onFailure {
        // A throwable without a message sets error to null.
        error.value = it.message
    }
    // Runs after both success and failure.
    working.value = false
}
