/*
 * Serializable record of one lesson time slot, with optional lesson id and requester.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class LessonSlot(
    val date: String,
    val start: String,
    val end: String,
    val state: String,
    val lessonId: String? = null,
    val requester: String? = null,
)
