/*
 * Signs in with the trimmed username and the untrimmed password. On success it clears the error
 * and closes; on failure it stores the exception message. Both cases reset working.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun signInAction(
    session: SessionModel,
    username: MutableState<String>,
    password: MutableState<String>,
    onClose: () -> Unit,
    error: MutableState<String?>,
    working: MutableState<Boolean>,
) {
    val result =
        runCatching { session.signIn(username.value.trim(), password.value) }
    if (result.isSuccess) {
        error.value = null
        onClose()
    }
    result.exceptionOrNull()?.let { error.value = it.message }
    working.value = false
}
