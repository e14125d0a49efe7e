package cz.brivanex.sal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Jedno období prázdnin s tlačítkem pro smazání. */
@Composable
internal fun HolidayRow(holiday: Holiday, onDelete: () -> Unit) {
    Card(padding = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(holiday.label.ifBlank { "Prázdniny" }, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Muted(range(holiday.start, holiday.end), 13)
            }
            IconButton(onDelete) { Icon(Icons.Rounded.Delete, "Smazat", tint = Danger) }
        }
    }
}
