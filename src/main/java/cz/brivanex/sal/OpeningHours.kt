package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Hodiny otevření pro jeden den. `label` je nepovinný (výchozí prázdný).
 */
@Serializable
data class OpeningHours(val day: Int, val label: String = "", val start: String, val end: String)
