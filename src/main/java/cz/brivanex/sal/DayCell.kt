package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One day of the week strip or month grid. With showWeekday (week mode, no header row) the weekday
 * name sits above the number; kinds become coloured dots.
 */
@Composable
internal fun DayCell(
    day: String,
    selected: Boolean,
    today: Boolean,
    dim: Boolean,
    showWeekday: Boolean,
    kinds: List<DayKind>,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    val ink = if (selected) Color.White else P.ink
    Column(
        modifier
            .alpha(if (dim) 0.4f else 1f)
            .clip(shape)
            .background(if (selected) P.accent else Color.Transparent)
            .border(1.dp, if (today && !selected) P.accent else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(vertical = if (showWeekday) 8.dp else 5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        if (showWeekday) {
            Text(
                Dates.shortWeekday(day),
                color = if (selected) Color.White else P.inkSoft,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Text(
            Dates.dayNumber(day),
            color = if (today && !selected) P.accent else ink,
            fontSize = if (showWeekday) 17.sp else 14.sp,
            fontWeight = if (today || selected) FontWeight.Bold else FontWeight.SemiBold,
        )
        Row(Modifier.height(6.dp), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            kinds.forEach { kind ->
                val style = when (kind) {
                    DayKind.Training -> P.training
                    DayKind.Event -> P.event
                    DayKind.Busy -> P.busy
                    DayKind.Cleanup -> P.cleanup
                }
                Box(
                    Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(if (selected) Color.White else style.ink)
                )
            }
        }
    }
}
