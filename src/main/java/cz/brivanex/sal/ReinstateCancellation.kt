/*
 * Asks the hall to reinstate a cancelled event and reports success through notice or failure
 * through hall.error.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Vrátí zrušenou událost do kalendáře a vynuluje vybrané oznámení. */
internal suspend fun reinstateCancellation(
    hall: HallModel,
    item: CancellationNotice,
    notice: MutableState<String?>,
    cancelled: MutableState<CancellationNotice?>,
) {
    runCatching { hall.reinstate(item) }
        .onSuccess { notice.value = "Trénink je zpět v kalendáři." }
        .onFailure { t -> hall.error = t.message }
    // Runs after both outcomes, so the selected notice is dropped even when reinstating failed.
    cancelled.value = null
}
