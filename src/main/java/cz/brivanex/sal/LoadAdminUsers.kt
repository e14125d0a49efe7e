package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Načte účty a žádosti o trenérský účet. Chybu jen nastaví, úspěch ji nemaže. */
suspend fun loadAdminUsers(
    loading: MutableState<Boolean>,
    users: MutableState<List<AdminUser>>,
    requests: MutableState<List<TrainerRequest>>,
    error: MutableState<String?>,
) {
    loading.value = true
    runCatching { Api.get<AdminUsersResponse>("/api/admin-users") }
        .onSuccess {
            users.value = it.users
            requests.value = it.trainerRequests
        }
        .onFailure { error.value = it.message }
    loading.value = false
}
