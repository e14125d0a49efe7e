package cz.brivanex.sal

import kotlinx.serialization.Serializable

/**
 * Kalendář trenéra: okna dostupnosti, lekce (všechny, vlastní a žádosti)
 * a sloty. `trainer` je povinný, ostatní pole mají výchozí hodnoty.
 */
@Serializable
data class TrainerCalendar(
    val windows: List<TrainerWindow> = emptyList(),
    val canManage: Boolean = false,
    val isOwnCalendar: Boolean? = null,
    val lessons: List<TrainerLesson> = emptyList(),
    val mine: List<TrainerLesson> = emptyList(),
    val requests: List<TrainerLesson> = emptyList(),
    val slots: List<LessonSlot> = emptyList(),
    val trainer: String,
    val trainerName: String = "",
    val viewerPartner: String? = null,
)
