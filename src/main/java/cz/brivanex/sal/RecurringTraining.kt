/*
 * Holds one weekly recurring training as a serializable value: its time slot, optional trainer,
 * validity and pause ranges, lesson count and status.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Only key has no default, so decoding needs it; absent fields take their defaults, and times and
 * dates stay unparsed strings.
 */
@Serializable
data class RecurringTraining(
    val key: String,
    val title: String = "",
    val alternateTitle: String? = null,
    val weekday: Int = 1,
    val start: String = "17:00",
    val end: String = "18:00",
    val trainer: String? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,
    val lessonCount: Int? = null,
    val pausedFrom: String? = null,
    val pausedUntil: String? = null,
    val status: TrainingStatus? = null
)
