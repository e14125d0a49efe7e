/*
 * A tour step: the route, the element to highlight or none, the card text, and the clock time.
 */
package cz.brivanex.sal

data class TourStep(
    val path: String,
    val target: TourTarget?,
    val title: String,
    val text: String,
    val time: String = "17:00",
)
