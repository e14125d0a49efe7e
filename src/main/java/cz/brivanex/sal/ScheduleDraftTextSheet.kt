package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Celý text rozpisu k úpravě; změny se píší rovnou do [text], uloží je až tlačítko na stránce. */
@Composable
internal fun ScheduleDraftTextSheet(text: MutableState<String>, onClose: () -> Unit) {
    BrandSheet(
        title = "Text rozpisu",
        subtitle = "Vlož rozpis, jak ho trenér poslal. Dny a lekce se z něj přečtou samy.",
        onDismiss = onClose,
        actionLabel = "Hotovo",
        onAction = onClose,
    ) {
        Field("Rozpis", text.value, { text.value = it }, placeholder = "po 3. 3.\n9:00–9:45 Novák / Dvořáková", singleLine = false, lines = 12)
    }
}
