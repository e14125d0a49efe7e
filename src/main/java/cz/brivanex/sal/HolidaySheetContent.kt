package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Bottom-sheet body for setting up a recurring holiday period. Moving the start
 * past the end moves the end along with it.
 */
internal class HolidaySheetContent(
    private val label: MutableState<String>,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Field(label = "Název", value = label.value, onValueChange = { label.value = it })
        // Dates compare as plain strings, so end follows start correctly only for fixed-width,
        // zero-padded, year-first values.
        DateField(
            label = "Od",
            value = start.value,
            onValueChange = { v ->
                start.value = v
                if (end.value < v) end.value = v
            },
        )
        // Editing the end never moves the start, so here end can still be set before start.
        DateField(
            label = "Do",
            value = end.value,
            onValueChange = { end.value = it },
        )
    }
}
