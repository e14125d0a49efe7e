package cz.brivanex.sal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.coroutines.cancellation.CancellationException

/** Veřejný rozpis načtený ze serveru a z něj rozparsované dny. */
class ScheduleModel {
    var schedule by mutableStateOf<PublicScheduleResponse?>(null); private set
    var days by mutableStateOf<List<ScheduleDay>>(emptyList()); private set
    var error by mutableStateOf<String?>(null)

    val isPublished get() = schedule?.published == true
    val mineKeys get() = schedule?.mine?.toSet() // null = rozpis nenačten nebo bez mine
    /** Týden před nejbližším datem rozpisu; do tohoto dne lze rušit tréninky. */
    val cancelUntil get() = days.mapNotNull { it.dateKey }.minOrNull()?.let { Dates.addDays(-7, it) }
    val canCancel get() = cancelUntil?.let { Dates.todayKey() <= it } ?: false

    /** svůj řádek lze přesouvat, dokud je `date` aspoň za 2 dny */
    fun canMove(date: String) = Dates.todayKey() <= Dates.addDays(-2, date)

    suspend fun load() {
        // Any failure, network included, only sets error; the previous schedule and days stay
        // shown. Cancellation, as when the screen is left, goes on to the caller.
        runCatching {
            val text = Api.raw("GET", "/api/rozpis")
            try {
                // A blank body decodes as an empty object, so every field takes its default.
                // Decoding errors become a readable message.
                Api.json.decodeFromString(PublicScheduleResponse.serializer(), text.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
        }.onSuccess {
            schedule = it
            // An unpublished schedule yields no days, so cancelUntil is null and canCancel false.
            days = if (it.published) ScheduleParser.parse(it.body, Dates.todayKey()) else emptyList()
            error = null
        }.onFailure { if (it is CancellationException) throw it; error = it.message }
    }
}
