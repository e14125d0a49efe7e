/*
 * Renders a card with a title field and two toggles. Each control writes straight back into the
 * MutableState the caller passed in, so edits change the draft the caller holds.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.ScheduleDraftCard(
    title: MutableState<String>,
    published: MutableState<Boolean>,
    cancelTrainings: MutableState<Boolean>,
) {
    Card {
        Field(
            "Nadpis",
            title.value,
            {
                // The raw text is stored as typed, and trimming happens only when the draft is
                // saved.
                title.value = it
            },
            placeholder = "Externí trenér",
        )
        ToggleRow(
            "Zveřejnit",
            published.value,
            "Uvidí ho všichni i bez přihlášení, propíše se do kalendáře sálu.",
            {
                published.value = it
            },
        )
        // This toggle and the publish toggle are independent flags, and neither changes the other.
        ToggleRow(
            "Zrušit tréninky v té době",
            cancelTrainings.value,
            "Jinak poběží tréninky vedle bloku trenéra.",
            {
                cancelTrainings.value = it
            },
        )
    }
}
