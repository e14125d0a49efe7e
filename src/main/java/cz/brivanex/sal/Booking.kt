/*
 * Serializable booking record whose computed properties classify it by id prefix, status and
 * cleanup fields and choose a Czech display label.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class Booking(
    val id: String,
    val title: String = "",
    val organizer: String? = null,
    val date: String,
    val start: String,
    val end: String,
    val status: String = "",
    val eventType: String? = null,
    val bookingKind: String? = null,
    val note: String? = null,
    val trainer: String? = null,
    val cleanupRequired: Boolean? = null,
    val cleanedAt: String? = null,
    val createdBy: String? = null,
) {
    /**
     * Training is inferred only from the id prefix, never from eventType or bookingKind.
     */
    val isTraining get() = id.startsWith("recurring-")
    val isBusy get() = status == "maintenance"
    /**
     * A null cleanupRequired counts as not needing cleanup.
     */
    val waitsForCleanup get() = cleanupRequired == true && cleanedAt == null

    /**
     * The first match wins: a recurring id outranks maintenance status, which outranks eventType,
     * then bookingKind.
     */
    val kindLabel get() = when {
        isTraining -> "Trénink"
        isBusy -> "Obsazeno"
        eventType == "soustredeni" -> "Soustředění"
        eventType == "seminar" -> "Seminář"
        bookingKind == "individual-lesson" -> "Lekce"
        else -> "Akce"
    }
}
