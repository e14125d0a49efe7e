package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** Záznam o zrušené události. */
@Serializable
data class CancellationNotice(
    val id: String,
    val date: String,
    val start: String,
    val end: String,
    val title: String = "",
)
