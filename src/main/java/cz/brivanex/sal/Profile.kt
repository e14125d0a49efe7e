/*
 * Account profile fields decoded from JSON; each defaults to null, so a reply missing any of them
 * still decodes.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    val partnerName: String? = null,
    val phone: String? = null,
    val scheduleName: String? = null,
)
