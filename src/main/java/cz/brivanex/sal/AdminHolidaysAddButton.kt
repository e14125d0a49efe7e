/*
 * A header button with an add icon whose only effect is setting the adding flag to true.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.HolidaysAddButton(adding: MutableState<Boolean>) = HeaderButton(Icons.Rounded.Add, "Přidat prázdniny") { adding.value = true }
