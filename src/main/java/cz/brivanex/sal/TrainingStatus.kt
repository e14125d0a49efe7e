/*
 * Serializable training state with optional lesson counts and last date, which getLabel turns into
 * a Czech label.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class TrainingStatus(
    val state: String = "active",
    val heldLessons: Int? = null,
    val remainingLessons: Int? = null,
    val lastDate: String? = null,
) {
    /**
     * Any state not listed here, including the default "active", falls back to "Běží".
     */
    fun getLabel(): String = when (state) {
        "upcoming" -> "Začne"
        "finished" -> "Skončil"
        "paused" -> "Pozastaven"
        else -> "Běží"
    }
}
