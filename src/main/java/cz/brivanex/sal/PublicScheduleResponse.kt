package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a blank reply decodes as an unpublished, empty schedule. A null
 * mine means the server sent no "date|start" keys.
 */
@Serializable
data class PublicScheduleResponse(
    val published: Boolean = false,
    val body: String = "",
    val title: String = "",
    val mine: List<String>? = null,
    val linkSuggestion: String? = null,
)
