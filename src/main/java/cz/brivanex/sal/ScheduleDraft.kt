package cz.brivanex.sal

import kotlinx.serialization.Serializable

/** Návrh rozpisu. `cancelTrainings` je nullable, aby šlo odlišit
 *  „nevyplněno" (null) od výslovné volby. */
@Serializable
data class ScheduleDraft(
    val title: String = "",
    val body: String = "",
    val published: Boolean = false,
    val cancelTrainings: Boolean? = null
)
