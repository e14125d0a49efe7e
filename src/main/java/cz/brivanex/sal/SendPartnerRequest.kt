/*
 * Posts a partner request for a person's username, parses the reply as Partnerships, and passes
 * its message to onSent or the failure text to errorState.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun sendPartnerRequest(
    person: PartnerPerson,
    onSent: (String) -> Unit,
    errorState: MutableState<String?>,
    sendingState: MutableState<Boolean>,
) {
    runCatching {
        val raw = Api.raw("POST", "/api/account/partners", mapOf("username" to person.username))
        try {
            // A blank body is parsed as an empty JSON object rather than as empty text.
            Api.json.decodeFromString(Partnerships.serializer(), raw.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        onSent(it.message ?: "Žádost je odeslaná.")
    }.onFailure {
        errorState.value = it.message
    }
    // Runs after either outcome, so the sending flag always clears.
    sendingState.value = false
}
