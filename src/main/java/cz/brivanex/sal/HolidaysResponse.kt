package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Defaulting to an empty list lets a response without "holidays" still decode.
 */
@Serializable
data class HolidaysResponse(val holidays: List<Holiday> = emptyList())
