/*
 * Renders the two inputs of a lesson request sheet, the partner name and a note for the trainer.
 * Each writes straight into a caller-owned MutableState and must run inside a ColumnScope.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class LessonRequestSheetContent(
    private val partnerState: MutableState<String>,
    private val noteState: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Field("Partner/ka (prázdné = sólo)", partnerState.value, { partnerState.value = it }, placeholder = "jméno")
        Field("Poznámka pro trenéra", noteState.value, { noteState.value = it }, placeholder = "na čem chcete pracovat", singleLine = false, lines = 2)
    }
}
