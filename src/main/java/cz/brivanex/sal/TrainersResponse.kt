/*
 * Serializable wrapper holding a list of TrainerInfo.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * A missing trainers field decodes as an empty list.
 */
@Serializable
data class TrainersResponse(val trainers: List<TrainerInfo> = emptyList())
