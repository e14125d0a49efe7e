package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Header action: start adding a training. */
@Composable
internal fun RowScope.TrainingsHeaderAction(adding: MutableState<Boolean>) =
    HeaderButton(Icons.Rounded.Add, "Přidat trénink") { adding.value = true }
