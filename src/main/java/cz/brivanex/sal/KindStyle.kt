/*
 * Groups three Compose colors (background, ink and line) into one comparable value.
 */
package cz.brivanex.sal

import androidx.compose.ui.graphics.Color

data class KindStyle(val background: Color, val ink: Color, val line: Color)
