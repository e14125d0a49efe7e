package cz.brivanex.sal

import androidx.compose.runtime.MutableState

private suspend fun DeleteAnnouncementCoroutine(
    model: InfoModel,
    announcement: Announcement,
    notice: MutableState<String?>,
) {
    runCatching {
        val response = Api.raw("DELETE", "/api/info/${Api.segment(announcement.id)}", null)
        // A blank body decodes as an empty object, and malformed JSON becomes a readable
        // ApiException.
        try {
            Api.json.decodeFromString(
                MessageResponse.serializer(),
                response.ifBlank { "{}" },
            )
        } catch (e: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        notice.value = it.message
    }.onFailure {
        model.setError(it.message)
    }
    // Reloads after both success and failure, so the list reflects the server.
    model.load()
}
