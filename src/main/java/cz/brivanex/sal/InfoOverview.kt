/*
 * Serializable bundle of announcements, a canEdit flag, an optional schedule, and today and
 * upcoming lists; defaults let absent fields decode as empty, false or null.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class InfoOverview(
    val announcements: List<Announcement> = emptyList(),
    val canEdit: Boolean = false,
    val schedule: InfoSchedule? = null,
    val today: List<InfoToday> = emptyList(),
    val upcoming: List<InfoEvent> = emptyList(),
)
