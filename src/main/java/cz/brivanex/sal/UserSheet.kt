/*
 * Bottom sheet for creating an account or managing an existing one. Role, permissions and club
 * membership are seeded from the user, and the action builds a post map plus change flags that
 * saveUser acts on; the section composables edit the shared states. Deleting an existing account
 * is confirmed in a dialog before deleteUserAction runs.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/**
 * Nový účet ([user] null) nebo správa existujícího: role a práva, člen klubu, nové heslo a
 * smazání. [onDone] dostane zprávu serveru.
 */
@Composable
internal fun UserSheet(user: AdminUser?, onDismiss: () -> Unit, onDone: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Starting rights: the user's own permissions, else the preset for its role, else the viewer
    // preset for a new account; kept as the baseline for spotting permission changes.
    val rights = user?.permissions ?: Permissions.preset(user?.roleValue ?: Role.viewer)
    // Only filled in for a new account; an existing account keeps its username.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val role = remember { mutableStateOf(user?.role ?: "viewer") }
    val permissions = remember { mutableStateOf(rights) }
    val clubMember = remember { mutableStateOf(user?.clubMember == true) }
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val deleting = remember { mutableStateOf(false) }
    BrandSheet(
        title = user?.let { it.displayName?.takeIf { name -> name.isNotBlank() } ?: it.username } ?: "Nový uživatel",
        subtitle = user?.roleValue?.label,
        onDismiss = onDismiss,
        actionLabel = if (user == null) "Vytvořit účet" else "Uložit",
        enabled = user != null || (username.value.isNotBlank() && password.value.isNotEmpty()),
        loading = working.value,
        onAction = {
            working.value = true
            val name = user?.username ?: username.value.trim()
            val post = if (user == null) {
                // A new account sends its role and club membership together with the credentials
                // in one post.
                mapOf("username" to name, "password" to password.value, "role" to role.value, "clubMember" to clubMember.value)
            } else {
                // An existing account sends its username plus a password only when one was typed;
                // an empty field leaves the password unchanged and sends just the username.
                mapOf("username" to name) + listOfNotNull(password.value.takeIf { it.isNotEmpty() }?.let { "password" to it })
            }
            scope.launch {
                // changesRights and changesMember are true only for an existing account whose
                // role, permissions or membership differ from the starting values; for a new
                // account both are false.
                saveUser(
                    changesRights = user != null && (role.value != user.role || permissions.value != rights),
                    name = name,
                    changesMember = user != null && clubMember.value != (user.clubMember == true),
                    post = post,
                    permissions = permissions,
                    role = role,
                    clubMember = clubMember,
                    onDone = onDone,
                    error = error,
                    working = working,
                )
            }
        },
    ) {
        // An existing account shows its info lines instead of the username field, since its name
        // is taken from user.username.
        if (user != null) UserInfoLines(user) else UsernameField(username)
        UserSheetPermissionsContent(user, role, permissions)(this)
        ClubMemberToggle(clubMember)
        UserSheetPasswordContent(user, password)(this)
        if (user != null) DangerButton("Smazat účet") { deleting.value = true }
        error.value?.let { ErrorBanner(it) }
    }
    if (user != null && deleting.value) {
        // Confirming launches deleteUserAction with the same onDone and error the sheet uses.
        ConfirmDialog(
            title = "Smazat účet?",
            message = "Účet ${user.username} se smaže i s jeho přihlášením.",
            action = "Smazat",
            onDismiss = { deleting.value = false },
            onConfirm = { scope.launch { deleteUserAction(user, onDone, error) } },
        )
    }
}
