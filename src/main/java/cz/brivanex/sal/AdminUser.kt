/*
 * Serializable admin account record; only username is required, and the role is stored as text and
 * parsed on each read.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class AdminUser(
    val username: String,
    val role: String = "viewer",
    val displayName: String? = null,
    val email: String? = null,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val permissions: Permissions? = null,
    val preset: String? = null,
    val trainerRequest: String? = null,
    val clubMember: Boolean? = null,
) {
    /**
     * When Role.of returns null, this yields viewer, the same role the text field defaults to.
     */
    val roleValue: Role get() = Role.of(role) ?: Role.viewer
}
