/*
 * Sends an announcement form's values to the API and reports the outcome through the caller's
 * state holders. A field map is built first and the request runs inside runCatching. On success
 * the reply's message goes to onSaved; on failure the thrown message goes to error.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun saveAnnouncement(
    isNew: Boolean,
    editing: AnnouncementDraft,
    kind: MutableState<String>,
    title: MutableState<String>,
    body: MutableState<String>,
    audience: MutableState<String>,
    pinned: MutableState<Boolean>,
    push: MutableState<Boolean>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
    onSaved: (String) -> Unit,
) {
    val fields = buildMap<String, Any> {
        put("audience", audience.value)
        put("body", body.value.trim())
        put("kind", kind.value)
        put("pinned", pinned.value)
        put("title", title.value.trim())
        // push goes only into create requests.
        if (isNew) put("push", push.value)
    }
    runCatching {
        val method = if (isNew) "POST" else "PATCH"
        // The endpoint depends on editing.id, while isNew picks POST or PATCH.
        val path = if (editing.id == null) "/api/info" else "/api/info/${Api.segment(editing.id)}"
        val raw = Api.raw(method, path, fields)
        // An empty body is treated as an empty JSON object.
        try {
            Api.json.decodeFromString(MessageResponse.serializer(), raw.ifBlank { "{}" })
        } catch (e: IllegalArgumentException) {
            // kotlinx SerializationException extends IllegalArgumentException, so an unparsable
            // reply becomes this user-facing message in error.
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        onSaved(it.message ?: "Uloženo.")
    }.onFailure {
        error.value = it.message
    }
    // This runs after either outcome, so the form stops showing as busy.
    saving.value = false
}
