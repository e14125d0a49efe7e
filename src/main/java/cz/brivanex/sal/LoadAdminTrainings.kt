/*
 * Fetches the weekly recurring trainings into trainings, with loading true only while the request
 * runs.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Načte pravidelné tréninky. */
suspend fun loadAdminTrainings(
    loading: MutableState<Boolean>,
    trainings: MutableState<List<RecurringTraining>>,
    error: MutableState<String?>,
) {
    loading.value = true
    runCatching { Api.get<TrainingsResponse>("/api/recurring-trainings") }
        .onSuccess { trainings.value = it.trainings }
        .onFailure { error.value = it.message }
    // Reached after both outcomes because runCatching catches the failure; on failure trainings
    // keeps its previous list.
    loading.value = false
}
