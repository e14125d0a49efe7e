/*
 * Serializable wrapper for a requests list; an absent field decodes as an empty list.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleRequestsResponse(
    val requests: List<ScheduleRequest> = emptyList(),
)
