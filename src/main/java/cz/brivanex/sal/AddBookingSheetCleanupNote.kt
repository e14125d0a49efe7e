/*
 * Adds the cleanup toggle and an optional two-line note input to the add-booking sheet; each edit
 * is written straight back into the caller-owned MutableState.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.AddBookingSheetCleanupNote(
    cleanupState: MutableState<Boolean>,
    noteState: MutableState<String>,
) {
    ToggleRow(
        "Po akci uklidit",
        cleanupState.value,
        "Sál se ukáže jako „čeká na úklid“.",
        { cleanupState.value = it },
    )
    Field(
        "Poznámka",
        noteState.value,
        { noteState.value = it },
        "nepovinné",
        singleLine = false,
        lines = 2,
        )
}
