package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** A reply that only reports how a write went. */
@Serializable
data class MessageResponse(val message: String? = null)
