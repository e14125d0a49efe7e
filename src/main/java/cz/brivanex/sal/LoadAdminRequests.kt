package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Načte všechny žádosti z rozpisu; filtr čekající/všechny je v aplikaci. */
suspend fun loadAdminRequests(
    loading: MutableState<Boolean>,
    requests: MutableState<List<ScheduleRequest>>,
    error: MutableState<String?>,
) {
    loading.value = true
    runCatching { Api.get<ScheduleRequestsResponse>("/api/rozpis/zadosti") }
        .onSuccess { requests.value = it.requests }
        .onFailure { error.value = it.message }
    loading.value = false
}
