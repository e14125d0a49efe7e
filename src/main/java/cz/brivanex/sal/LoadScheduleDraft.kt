/*
 * Loads the schedule from the server into the editor's title, text and flag states, and stores the
 * same values as one snapshot in saved; there is no loading flag, and failure only sets error.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Načte rozpis do editoru a zapamatuje ho jako uložený. */
internal suspend fun loadScheduleDraft(
    title: MutableState<String>,
    text: MutableState<String>,
    published: MutableState<Boolean>,
    cancelTrainings: MutableState<Boolean>,
    saved: MutableState<ScheduleDraftState?>,
    error: MutableState<String?>,
) {
    runCatching { Api.get<ScheduleDraft>("/api/rozpis") }
        .onSuccess {
            // A cancelTrainings that is missing or null in the reply becomes false, so the fields
            // and the saved snapshot hold the same value.
            val draft = ScheduleDraftState(it.title, it.body, it.published, it.cancelTrainings ?: false)
            title.value = draft.title
            text.value = draft.text
            published.value = draft.published
            cancelTrainings.value = draft.cancelTrainings
            // The snapshot is the same object the fields were filled from, so right after loading
            // they match it exactly.
            saved.value = draft
        }
        .onFailure { error.value = it.message }
}
