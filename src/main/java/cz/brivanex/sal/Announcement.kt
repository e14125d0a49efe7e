/*
 * Serializable announcement record; only id must be present, and omitted fields take the defaults
 * below.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class Announcement(
    val id: String,
    val title: String = "",
    val body: String = "",
    val kind: String = "info",
    val audience: String = "all",
    val pinned: Boolean = false,
    val createdAt: String = "",
)
