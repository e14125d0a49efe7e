package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the form states so creating a user can be passed as a plain no-argument callback that
 * forwards everything to adminCreateUser.
 */
class AdminCreateUserAction(
    private val scope: CoroutineScope,
    private val nameState: MutableState<*>,
    private val emailState: MutableState<*>,
    private val passwordState: MutableState<*>,
    private val roleState: MutableState<*>,
    private val activeState: MutableState<*>,
    private val onDone: () -> Any?,
) : () -> Any? {
    override fun invoke(): Any? = adminCreateUser(
        scope = scope,
        nameState = nameState,
        emailState = emailState,
        passwordState = passwordState,
        roleState = roleState,
        activeState = activeState,
        onDone = onDone,
    )
}
