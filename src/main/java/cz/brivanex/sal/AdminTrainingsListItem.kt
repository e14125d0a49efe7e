package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** List item: loading / error / empty state of the trainings list. */
@Composable
internal fun TrainingsListItem(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    trainings: MutableState<List<RecurringTraining>>,
) {
    // Emptiness is judged on the whole trainings list, not per weekday, alongside loading and
    // error.
    ListState(loading.value, error.value, trainings.value.isEmpty(), "Žádné pravidelné tréninky.")
}
