/*
 * A serializable people list; when the field is absent, it decodes as an empty list.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class FoundPeople(val people: List<PartnerPerson> = emptyList())
