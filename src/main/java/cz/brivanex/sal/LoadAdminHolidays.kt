/*
 * Fetches the recurring holiday periods into holidays while loading is true; a failure keeps the
 * old list and sets error, which a success never clears.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Načte období prázdnin. */
suspend fun loadAdminHolidays(
    loading: MutableState<Boolean>,
    holidays: MutableState<List<Holiday>>,
    error: MutableState<String?>,
) {
    loading.value = true
    runCatching { Api.get<HolidaysResponse>("/api/recurring-holidays") }
        .onSuccess { holidays.value = it.holidays }
        .onFailure { error.value = it.message }
    loading.value = false
}
