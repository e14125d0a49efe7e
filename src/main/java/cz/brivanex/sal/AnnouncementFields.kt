/*
 * Draws the announcement's kind menu, title field and four-line body field. Each one reads from,
 * and writes back to, the MutableState its caller owns.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.AnnouncementFields(
    kind: MutableState<String>,
    title: MutableState<String>,
    body: MutableState<String>,
) {
    MenuField("Čeho se týká", announcementKinds, kind.value) { kind.value = it }
    Field("Nadpis", title.value, { title.value = it }, "Je tu rozpis externího trenéra")
    // The body is not checked here, and saveAnnouncement trims it before sending.
    Field(
        "Text (nepovinné)",
        body.value,
        { body.value = it },
        "co mají lidé vědět",
        singleLine = false,
        lines = 4,
    )
}
