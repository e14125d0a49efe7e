package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** Reply of GET /api/account/profile. */
@Serializable
data class ProfileResponse(val profile: Profile = Profile())
