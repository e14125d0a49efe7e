package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Wrapper that only forwards to partnerCardLoad.
 */
internal suspend fun loadPartnerCard(state: MutableState<Partnerships?>) {
    partnerCardLoad(state)
}
