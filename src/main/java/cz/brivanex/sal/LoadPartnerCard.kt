package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Private wrapper that only forwards to partnerCardLoad.
 */
private suspend fun loadPartnerCard(state: MutableState<Partnerships?>) {
    partnerCardLoad(state)
}
