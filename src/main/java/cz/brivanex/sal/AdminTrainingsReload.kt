/*
 * Reloads the admin trainings by delegating to loadAdminTrainings with the same loading, list and
 * error states.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Znovu načte tréninky. */
suspend fun adminTrainingsReload(
    loading: MutableState<Boolean>,
    trainings: MutableState<List<RecurringTraining>>,
    error: MutableState<String?>,
) {
    loadAdminTrainings(loading, trainings, error)
}
