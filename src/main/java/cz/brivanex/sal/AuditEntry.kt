package cz.brivanex.sal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Only timestamp is required when decoding. A missing action or actor becomes an empty string, so
 * actionLabel then returns an empty label. detail() returns null for absent, JSON-null, object or
 * array fields instead of throwing.
 */
@Serializable
data class AuditEntry(
    val timestamp: String,
    val action: String = "",
    val actor: String = "",
    val bookingId: String? = null,
    val details: JsonObject? = null,
) {
    /** A scalar detail field, or null. */
    fun detail(name: String): String? =
        runCatching { details?.get(name)?.jsonPrimitive?.contentOrNull }.getOrNull()

    /** Czech label for the action, or the raw action when it is unknown. */
    val actionLabel: String
        get() = when (action) {
            "booking.create" -> "přidal/a"
            "booking.update" -> "upravil/a"
            "booking.delete" -> "smazal/a"
            "booking.rename" -> "přejmenoval/a"
            "booking.clean" -> "uklidil/a"
            "booking.undo" -> "vrátil/a změnu"
            else -> action
        }

    /** True for every action except an undo or a clean. */
    val canUndo: Boolean
        get() = action != "booking.undo" && action != "booking.clean"
}
