/*
 * Carries a session's authentication flag and optional user, role, schedule and permission details
 * as a kotlinx-serializable value.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that omits fields still succeeds, giving an
 * unauthenticated session with nulls.
 */
@Serializable
data class SessionInfo(
    val authenticated: Boolean = false,
    val displayName: String? = null,
    val role: String? = null,
    val username: String? = null,
    val scheduleName: String? = null,
    val permissions: Permissions? = null,
    val trainerRequest: String? = null
)
