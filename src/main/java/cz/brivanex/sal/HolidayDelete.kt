package cz.brivanex.sal

import androidx.compose.runtime.MutableState

// Smazání období prázdnin podle jeho id.
internal suspend fun deleteHoliday(
    holiday: Holiday,
    onDone: (message: String) -> Unit,
    error: MutableState<String?>
) {
    runCatching {
        decodeMessage(Api, Api.raw("DELETE", "/api/recurring-holidays", mapOf("id" to holiday.id)))
    }.onSuccess {
        onDone(it.message ?: "Prázdniny jsou smazané.")
    }.onFailure {
        error.value = it.message
    }
}
