/*
 * Serializable title, from and to strings; each defaults to empty when missing from decoded input.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class InfoSchedule(
    val title: String = "",
    val from: String = "",
    val to: String = "",
)
