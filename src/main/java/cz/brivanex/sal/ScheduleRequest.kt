/*
 * Holds one schedule request as an immutable record that kotlinx.serialization can encode and
 * decode.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * When decoding, only id must be present, and any missing field takes its default.
 */
@Serializable
data class ScheduleRequest(
    val id: String,
    val date: String = "",
    val start: String = "",
    val end: String = "",
    val kind: String = "cancel",
    val lessonName: String = "",
    val requesterName: String = "",
    val preferred: String? = null,
    val phone: String? = null,
    val note: String? = null,
    val status: String = "pending",
    val createdAt: String = "",
    val doneBy: String? = null
)
