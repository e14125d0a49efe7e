/*
 * Serializable hall configuration whose opening hours list defaults to empty when absent.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class HallSettings(
    val openingHours: List<OpeningHours> = emptyList(),
)
