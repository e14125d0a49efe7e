/*
 * Serializable record pairing a name string with a trainer string.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class TrainerInfo(
    val name: String,
    val trainer: String
)
