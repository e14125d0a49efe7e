/*
 * Sends up to three admin-user requests in a fixed order: rights and role first, then the
 * club-member flag, then the remaining post map. The joined reply texts go to onDone, or a
 * failure's message goes to error.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

// Uložení správy účtu: nejdřív práva a role, pak označení člena klubu a nakonec
// ostatní změny. Zprávy ze všech kroků se spojí do jedné.
internal suspend fun saveUser(
    changesRights: Boolean,
    name: String,
    changesMember: Boolean,
    post: Map<String, Any>,
    permissions: MutableState<Permissions>,
    role: MutableState<String>,
    clubMember: MutableState<Boolean>,
    onDone: (message: String) -> Unit,
    error: MutableState<String?>,
    working: MutableState<Boolean>
) {
    // A throw from any request, including ApiException from decodeMessage, skips the later
    // requests and drops the messages collected so far.
    runCatching {
        val messages = mutableListOf<String>()
        if (changesRights) {
            messages += decodeMessage(Api, Api.raw("PATCH", "/api/admin-users", mapOf(
                    "permissions" to permissions.value.asMap(),
                    "role" to role.value,
                    "username" to name
                ))
            ).message ?: "Práva jsou uložená."
        }
        if (changesMember) messages += decodeMessage(Api, Api.raw("PATCH", "/api/admin-users", mapOf("clubMember" to clubMember.value, "username" to name))).message ?: "Označení je uložené."
        // The post map is sent only when it holds more than one entry; with one or none, this
        // request is skipped.
        if (post.size > 1) messages += decodeMessage(Api, Api.raw("POST", "/api/admin-users", post
            )
        ).message ?: "Uloženo."
        // If no step ran, the joined text is empty and onDone is still called with it.
        messages.joinToString(" ")
    }.onSuccess {
        onDone(it)
    }.onFailure {
        error.value = it.message
    }
    // This line runs after both success and failure, so the working flag is always cleared.
    working.value = false
}
