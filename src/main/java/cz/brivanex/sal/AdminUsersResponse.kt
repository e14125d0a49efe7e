/*
 * Serializable payload of users and trainer requests; either list decodes as empty when omitted.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class AdminUsersResponse(
    val users: List<AdminUser> = emptyList(),
    val trainerRequests: List<TrainerRequest> = emptyList(),
)
