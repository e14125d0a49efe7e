/*
 * Packs every input of a schedule request into a no-argument callable, so it can serve directly as
 * a click handler. Calling it marks work as started and sends the request in the given scope.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendScheduleRequestAction(val scope: CoroutineScope, val errorState: MutableState<String?>, val ref: RowRef, val kindState: MutableState<String>, val noteState: MutableState<String>, val phoneState: MutableState<String>, val preferredState: MutableState<String>, val nameState: MutableState<String>, val onDone: (String) -> Unit, val workingState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The working state is set before the coroutine starts, so the button reacts immediately.
        workingState.value = true
        scope.launch {
            // Any earlier error is cleared before each new attempt.
            errorState.value = null
            sendScheduleRequest(ref, kindState, noteState, phoneState, preferredState, nameState, onDone, errorState, workingState)
        }
    }
}
