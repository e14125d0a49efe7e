/*
 * Adds an add-event header button, shown only when the session allows adding hall events, which
 * sets the caller's adding flag to true.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.CalendarHeaderActions(
    session: SessionModel,
    adding: MutableState<Boolean>
) {
    if (session.canAddHallEvents) {
        HeaderButton(Icons.Rounded.Add, "Přidat akci") { adding.value = true }
    }
}
