/*
 * Asks the server to undo an audit entry, identified by its timestamp, and then reports the
 * outcome through notice or error.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun undoAuditEntry(
    entry: AuditEntry,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    entries: MutableState<List<AuditEntry>?>
) {
    runCatching {
        val body = Api.raw("POST", "/api/audit-log/undo", mapOf("timestamp" to entry.timestamp))
        try {
            // A blank reply is decoded as an empty JSON object instead of failing as empty input.
            Api.json.decodeFromString<MessageResponse>(body.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess { notice.value = it.message ?: "Změna je vrácená." }
        .onFailure { error.value = it.message }
    // Runs after both success and failure.
    loadAdminHistory(loading, entries, error)
}
