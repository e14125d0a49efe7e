package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Načte historii změn v pořadí, v jakém ji pošle server. */
suspend fun loadAdminHistory(
    loading: MutableState<Boolean>,
    entries: MutableState<List<AuditEntry>?>,
    error: MutableState<String?>,
) {
    loading.value = true
    runCatching { Api.get<AuditLogResponse>("/api/audit-log") }
        .onSuccess { entries.value = it.entries }
        .onFailure { error.value = it.message }
    loading.value = false
}
