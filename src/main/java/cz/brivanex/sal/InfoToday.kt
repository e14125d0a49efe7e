/*
 * Serializable record of four strings; the empty defaults let kotlinx.serialization decode input
 * that lacks any of these fields.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable data class InfoToday(
    val title: String = "",
    val kind: String = "",
    val start: String = "",
    val end: String = "",
)
