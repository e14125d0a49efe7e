package cz.brivanex.sal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

// Contact fields (name, partner, phone) shown inside the guest lesson card.
internal fun guestLessonContactFields(
    guestState: MutableState<String>,
    partnerState: MutableState<String>,
    phoneState: MutableState<String>,
): @Composable ColumnScope.() -> Unit = {
    Field("Jméno", guestState.value, { guestState.value = it }, "kdo přijde")
    Field("Partner/ka (nepovinné)", partnerState.value, { partnerState.value = it }, "jméno")
    Field("Telefon (nepovinné)", phoneState.value, { phoneState.value = it }, "pro WhatsApp", KeyboardType.Phone)
}
