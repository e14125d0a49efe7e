/*
 * Serializable list of recurring trainings; a missing field decodes to an empty list.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class TrainingsResponse(
    val trainings: List<RecurringTraining> = emptyList()
)
