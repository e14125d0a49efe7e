/*
 * Defines the app's single palette P and the shape and gradient brush shared by its screens.
 */
package cz.brivanex.sal

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Each KindStyle holds three colors for one kind of entry; TrainingRow, for example, draws with
 * the training style's background and ink.
 */
val P = Palette(
    page = Color(0xFFF2F5F8),
    surface = Color.White,
    subtle = Color(0xFFE8EEF3),
    line = Color(0xFFDCE3EA),
    ink = Color(0xFF10212E),
    inkMuted = Color(0xFF4F6170),
    inkSoft = Color(0xFF8595A3),
    brand = Color(0xFF003758),
    accent = Color(0xFF0B6FA4),
    accentSoft = Color(0xFFB5DEF5),
    now = Color(0xFFD95438),
    gradient = listOf(Color(0xFF003758), Color(0xFF0B6FA4)),
    training = KindStyle(Color(0xFFE6F0F7), Color(0xFF0B4F78), Color(0xFFB9D3E6)),
    event = KindStyle(Color(0xFFF1EAFB), Color(0xFF5B3A99), Color(0xFFD5C5F0)),
    busy = KindStyle(Color(0xFFFBE9E5), Color(0xFFA63A22), Color(0xFFF0C2B6)),
    cleanup = KindStyle(Color(0xFFFCF1DC), Color(0xFF8A5A00), Color(0xFFEFD29A)),
    free = KindStyle(Color(0xFFE4F4EA), Color(0xFF1E7544), Color(0xFFB4DEC4)),
    closed = KindStyle(Color(0xFFEDF1F4), Color(0xFF4E6272), Color(0xFFD3DCE3)),
)

/**
 * Kept outside the palette, so it is referenced directly rather than through P.
 */
val Danger = Color(0xFFC8412B)

/**
 * RoundedCornerShape(50) rounds every corner by half the size, so the short sides become full
 * semicircles.
 */
val CapsuleShape: Shape = RoundedCornerShape(50)

/**
 * Built from P.gradient, whose two ends equal brand and accent, so changing those gradient colors
 * changes this brush too.
 */
val brandBrush: Brush = Brush.linearGradient(P.gradient)
