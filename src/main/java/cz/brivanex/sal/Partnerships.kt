/*
 * Holds an optional partner, incoming and outgoing partner lists, and an optional message.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, each one may be absent from decoded input.
 */
@Serializable
data class Partnerships(
    val partner: PartnerPerson? = null,
    val incoming: List<PartnerPerson> = emptyList(),
    val outgoing: List<PartnerPerson> = emptyList(),
    val message: String? = null
)
