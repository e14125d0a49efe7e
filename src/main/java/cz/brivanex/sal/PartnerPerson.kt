/*
 * Serializable person record whose fields all have defaults, so any may be omitted when decoding.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class PartnerPerson(
    val id: String = "",
    val name: String = "",
    val username: String = ""
)
