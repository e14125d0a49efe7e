/*
 * Renders one DetailRow per icon, label and value triple, in list order; an empty list renders
 * nothing.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun ColumnScope.BookingDetailRows(rows: List<Triple<ImageVector, String, String>>) {
    rows.forEach { (icon, label, value) -> DetailRow(icon, label, value) }
}
