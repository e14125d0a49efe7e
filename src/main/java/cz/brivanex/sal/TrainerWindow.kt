/*
 * Serializable window: start and end strings, with an optional weekday, date and validity bounds.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Omitted optional fields decode to their defaults: 45 lesson minutes, others null.
 */
@Serializable
data class TrainerWindow(
    val id: String,
    val start: String,
    val end: String,
    val lessonMinutes: Int = 45,
    val weekday: Int? = null,
    val date: String? = null,
    val validFrom: String? = null,
    val validUntil: String? = null
)
