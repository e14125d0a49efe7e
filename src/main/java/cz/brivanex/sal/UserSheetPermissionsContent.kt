/*
 * Renders the role and permission choices of a user sheet and holds no state of its own: the role
 * pills and the per-section menus write into the caller's roleState and permissionsState. Because
 * a role choice replaces every section right with that role's preset, a later role change discards
 * any manual section edits. Section menus appear only for an existing user, so a null user gets
 * only the preset pills.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class UserSheetPermissionsContent(
    private val user: AdminUser?,
    private val roleState: MutableState<String>,
    private val permissionsState: MutableState<Permissions>,
) : @Composable (ColumnScope) -> Unit {

    // Picking a role also resets the per-section rights to that role's preset.
    private fun onRoleSelected(role: String) {
        roleState.value = role
        permissionsState.value = Permissions.preset(Role.of(role))
    }

    @Composable
    override fun invoke(receiver: ColumnScope) = with(receiver) {
        Text("Předvolba", color = P.inkMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        ChoicePills(
            listOf("viewer" to "Tanečník", "trainer" to "Trenér", "manager" to "Správa sálu"),
            roleState.value,
            onSelect = ::onRoleSelected,
        )
        if (user != null) {
            Text(
                "Práva po sekcích",
                color = P.inkMuted,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Shows one menu per entry in Permissions.sections, each showing and replacing only
            // its own section key within permissionsState.
            Permissions.sections.forEach { section ->
                MenuField(
                    label = section.label,
                    options = section.options,
                    selectedKey = permissionsState.value[section.key],
                    onSelected = { permissionsState.value = permissionsState.value.with(section.key, it) },
                )
            }
            FieldNote("Předvolba nastaví sekce, pak je můžeš upravit.")
        }
    }
}
