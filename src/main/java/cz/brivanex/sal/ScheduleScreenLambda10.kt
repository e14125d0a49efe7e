package cz.brivanex.sal

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Zero-argument callback that captures the sheet's states and starts the schedule request when it
 * is invoked.
 */
class ScheduleScreenLambda10(val scope: CoroutineScope, val errorState: MutableState<String?>, val ref: RowRef, val kindState: MutableState<String>, val noteState: MutableState<String>, val phoneState: MutableState<String>, val preferredState: MutableState<String>, val nameState: MutableState<String>, val onDone: (String) -> Unit, val workingState: MutableState<Boolean>) : Function0<Any?> {
    override fun invoke(): Any = launchScheduleRequest(scope, errorState, ref, kindState, noteState, phoneState, preferredState, nameState, onDone, workingState)
}
