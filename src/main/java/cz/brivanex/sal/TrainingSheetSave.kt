package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Create or update a recurring training. On success [onDone] gets a confirmation
 * message; errors are shown in the sheet.
 */
suspend fun trainingSheetSave(
    training: RecurringTraining?,
    payload: Map<String, Any?>,
    onDone: (String) -> Unit,
    error: MutableState<String?>,
    working: MutableState<Boolean>,
) {
    runCatching {
        // A null training means create (POST); otherwise the same path is updated with PUT.
        val text = Api.raw(
            if (training == null) "POST" else "PUT",
            "/api/recurring-trainings",
            payload,
        )
        // An empty body counts as an empty response object.
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // A body that is not a MessageResponse becomes a user-facing message instead of a raw
            // parser error.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        // The wording matches the verb used above.
        onDone(if (training == null) "Trénink je přidaný." else "Trénink je uložený.")
    }.onFailure {
        error.value = it.message
    }
    // Runs after both success and failure.
    working.value = false
}
