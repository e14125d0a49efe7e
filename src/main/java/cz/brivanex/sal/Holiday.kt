/*
 * Serializable holiday record with an id, start and end strings, and a label defaulting to empty.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class Holiday(
    val id: String,
    val label: String = "",
    val start: String,
    val end: String,
)
