package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Every field defaults to "", so missing keys decode without error.
 */
@Serializable
data class InfoEvent(
    val title: String = "",
    val eventType: String = "",
    val from: String = "",
    val to: String = "",
)
