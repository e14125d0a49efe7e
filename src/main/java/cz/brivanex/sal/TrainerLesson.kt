/*
 * Serializable lesson record whose date and times stay plain strings; optional fields missing from
 * input decode to empty strings or null.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** Lekce trenéra. */
@Serializable
data class TrainerLesson(
    val id: String,
    val date: String,
    val start: String,
    val end: String,
    val requester: String = "",
    val status: String = "",
    val note: String? = null,
    val partner: String? = null,
    val guest: String? = null,
    val phone: String? = null
) {
    /**
     * Any status other than the three known codes, including the empty default, displays as
     * Zrušená.
     */
    val statusLabel: String
        get() = when (status) {
            "confirmed" -> "Potvrzená"
            "pending" -> "Čeká na trenéra"
            "declined" -> "Odmítnutá"
            else -> "Zrušená"
        }
}
