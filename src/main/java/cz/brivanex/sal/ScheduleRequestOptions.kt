/*
 * Renders the request options: a kind picker, a note when cancelling is closed, and a warning plus
 * a preferred-time field for a move.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.ScheduleRequestOptions(kinds: List<Pair<String, String>>, canCancel: Boolean, kindState: MutableState<String>, preferredState: MutableState<String>) {
    // With one kind or none there is nothing to choose, so kindState keeps whatever value the
    // caller set.
    if (kinds.size > 1) {
        ChoicePills(kinds, kindState.value, onSelect = {
            kindState.value = it
        })
    }
    if (!canCancel) {
        FieldNote("Zrušit lekci už přes rozpis nejde (šlo týden před příjezdem trenéra) – jen po osobní domluvě s organizátorem.")
    }
    if (kindState.value == "move") {
        WarningBanner("Přesun nemusí jít – záleží na volných časech trenéra. Dokud ho nepotvrdíme, lekce platí.")
        Field("Kdy by ti to šlo", preferredState.value, { preferredState.value = it }, "např. po 16:00")
    }
}
