/*
 * Groups one theme's colours and per-kind styles, and maps a booking to its style from its flags.
 */
package cz.brivanex.sal

import androidx.compose.ui.graphics.Color

data class Palette(
    val page: Color,
    val surface: Color,
    val subtle: Color,
    val line: Color,
    val ink: Color,
    val inkMuted: Color,
    val inkSoft: Color,
    val brand: Color,
    val accent: Color,
    val accentSoft: Color,
    val now: Color,
    val gradient: List<Color>,
    val training: KindStyle,
    val event: KindStyle,
    val busy: KindStyle,
    val cleanup: KindStyle,
    val free: KindStyle,
    val closed: KindStyle,
) {
    fun style(booking: Booking): KindStyle = when {
        // Checked first, so a booking that is both training and busy gets the training style.
        booking.isTraining -> training
        booking.isBusy -> busy
        else -> event
    }
}
