package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun deleteAnnouncement(
    model: InfoModel,
    announcement: Announcement,
    notice: MutableState<String?>,
) {
    val result = runCatching {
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
    }
    // Reloads after both success and failure, so the list reflects the server. The error is set
    // after the reload, which would otherwise clear it.
    model.load()
    result.onSuccess {
        notice.value = it.message
    }.onFailure {
        model.error = it.message
    }
}
