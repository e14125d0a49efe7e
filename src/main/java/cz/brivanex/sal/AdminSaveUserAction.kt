package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * user, enabled and permissions are fixed per instance, so acting on a different user needs a new
 * action. Named arguments keep the many MutableState<*> parameters from being swapped.
 */
class AdminSaveUserAction(
    private val user: AdminUser,
    private val enabled: Boolean,
    private val permissions: Permissions,
    private val onCancel: () -> Any?,
    private val scope: CoroutineScope,
    private val privilege: MutableState<*>,
    private val payStatus: MutableState<*>,
    private val payNote: MutableState<*>,
    private val admin: MutableState<*>,
    private val payBusy: MutableState<*>,
    private val error: MutableState<*>,
    private val saveError: MutableState<*>,
    private val onConfirm: (Any?) -> Any?,
) : () -> Any? {
    override fun invoke(): Any? = adminSaveUser(
        user = user,
        enabled = enabled,
        permissions = permissions,
        onCancel = onCancel,
        scope = scope,
        privilege = privilege,
        payStatus = payStatus,
        payNote = payNote,
        admin = admin,
        payBusy = payBusy,
        error = error,
        saveError = saveError,
        onConfirm = onConfirm,
    )
}
