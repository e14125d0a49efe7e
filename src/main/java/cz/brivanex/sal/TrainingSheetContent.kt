package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Bottom-sheet content for adding/editing a recurring training: title, a title
 * for every second week and the trainer; the last two share the `nepovinné`
 * placeholder.
 */
internal class TrainingSheetContent(
    private val title: MutableState<String>,
    private val alternateTitle: MutableState<String>,
    private val trainer: MutableState<String>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Field(label = "Název", value = title.value, onValueChange = { title.value = it }, placeholder = "např. Junioři")
        // Optional. Left empty, every week uses the main title.
        Field(
            label = "Střídavý název (každý druhý týden)",
            value = alternateTitle.value, onValueChange = { alternateTitle.value = it }, placeholder = "nepovinné",
        )
        // Values are stored untrimmed. Trimming, if any, is left to whoever builds the payload.
        Field(
            label = "Trenér",
            value = trainer.value, onValueChange = { trainer.value = it }, placeholder = "nepovinné",
        )
    }
}
