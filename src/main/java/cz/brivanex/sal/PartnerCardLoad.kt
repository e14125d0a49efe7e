package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/** Loads the partner card; on failure the card keeps what it showed. */
internal suspend fun partnerCardLoad(state: MutableState<Partnerships?>) {
    runCatching { Api.get<Partnerships>("/api/account/partners") }.onSuccess { state.value = it }
}
