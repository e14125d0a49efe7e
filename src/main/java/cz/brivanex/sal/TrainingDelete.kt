/*
 * Deletes a recurring training by its key alone. Any failure, including an undecodable reply, goes
 * to error; otherwise onDone gets a fixed message.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

// Smazání opakovaného tréninku. Posílá se jen jeho klíč.
internal suspend fun deleteTraining(
    training: RecurringTraining,
    onDone: (message: String) -> Unit,
    error: MutableState<String?>
) {
    runCatching {
        decodeMessage(
            Api,
            Api.raw("DELETE", "/api/recurring-trainings", mapOf("key" to training.key))
        )
    }.onSuccess {
        onDone("Trénink je smazaný.")
    }.onFailure {
        error.value = it.message
    }
}
