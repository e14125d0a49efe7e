/*
 * Binds a text field directly to the name state and adds a note about what to enter and what
 * leaving it blank means.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.ScheduleNameField(name: MutableState<String>) {
    Field("Jméno v rozpisu", name.value, { name.value = it }, "např. Novák")
    FieldNote("Stačí příjmení, jak je v rozpisu (\"Novák\" najde i řádek „Novák / Dvořáková“). Prázdné = zrušit propojení.")
}
