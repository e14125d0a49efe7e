package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** Žádost o trenérský účet. */
@Serializable
data class TrainerRequest(
    val username: String,
    val name: String = "",
    val email: String? = null,
    val requestedAt: String? = null,
)
