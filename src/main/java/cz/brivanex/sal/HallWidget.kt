/*
 * Builds a home-screen app widget with Glance that shows a hall's status colour, title and detail,
 * plus today's and tomorrow's plan lines when there is room. provideGlance initialises Api with
 * the application context, loads a HallModel and freezes it into a WidgetSnapshot. The composables
 * then read only that snapshot. Content picks the layout from the current size, and Section draws
 * each plan list with a row cap and an overflow count.
 */
package cz.brivanex.sal

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalSize
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

/**
 * Widget sálu: z HallModel ukazuje barvu stavu, titulek a detail,
 * v širších rozměrech i plán na dnešek a zítřek. Klepnutí otevře MainActivity.
 */
class HallWidget : GlanceAppWidget() {
    // Rozměry, mezi kterými widget přepíná rozvržení.
    companion object {
        private val SMALL = DpSize(110.dp, 110.dp)
        private val WIDE = DpSize(250.dp, 110.dp)
        private val LARGE = DpSize(250.dp, 260.dp)
    }
    /**
     * In responsive mode Glance composes Content once for each of these three sizes, so LocalSize
     * inside Content is one of SMALL, WIDE or LARGE rather than the exact cell size.
     */
    override val sizeMode = SizeMode.Responsive(setOf(SMALL, WIDE, LARGE))

    // Načte model a vykreslí z něj snímek.
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val app = context.applicationContext
        Api.init(app)
        // The model is loaded once per provideGlance call, after Api.init, and turned into a
        // snapshot. The composition below therefore never touches the model directly.
        val model = HallModel().also { it.load() }
        val snap = WidgetSnapshot.of(model)
        // The same snap value feeds every size variant that Glance composes.
        provideContent { Content(snap) }
    }

    // Sekce s plánem se ukazují jen v širokém widgetu, zítřek jen ve vysokém.
    @Composable
    fun Content(snap: WidgetSnapshot) {
        val size = LocalSize.current
        // For example, WIDE (250×110) gives wide true and large false (110 < 260), while SMALL
        // gives wide false. large only matters inside the wide branch.
        val wide = size.width >= WIDE.width
        val large = size.height >= LARGE.height
        Column(
            GlanceModifier.fillMaxSize()
                .background(ColorProvider(P.brand))
                .cornerRadius(20.dp)
                .padding(14.dp)
                .clickable(actionStartActivity(MainActivity::class.java, actionParametersOf())),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    GlanceModifier.size(10.dp).cornerRadius(5.dp)
                        .background(ColorProvider(snap.color))
                ) {}
                Spacer(GlanceModifier.width(6.dp))
                Text(
                    "SÁL",
                    style = TextStyle(ColorProvider(P.accentSoft), 11.sp, FontWeight.Bold),
                )
            }
            Spacer(GlanceModifier.height(4.dp))
            Text(
                snap.title,
                style = TextStyle(ColorProvider(Color.White), 15.sp, FontWeight.Bold),
                maxLines = if (wide) 2 else 3,
            )
            Text(
                snap.detail,
                style = TextStyle(ColorProvider(P.accentSoft), 12.sp),
                maxLines = 2,
            )
            if (wide) {
                Spacer(GlanceModifier.height(8.dp))
                // In the short wide layout, today's plan is capped at 2 rows so it fits in 110 dp
                // of height.
                // Each section in its own Column: a Glance Column holds at most 10 children.
                Column { Section("Dnes", snap.today, cap = if (large) 6 else 2) }
                if (large) {
                    Spacer(GlanceModifier.height(8.dp))
                    Column { Section("Zítra", snap.tomorrow, cap = 4) }
                }
            }
        }
    }

    // Nadpis sekce a nejvýš `cap` řádků; zbytek se jen sečte.
    @Composable
    fun Section(titleText: String, lines: List<WidgetSnapshot.Line>, cap: Int) {
        Text(
            titleText.uppercase(),
            style = TextStyle(ColorProvider(P.accentSoft), 11.sp, FontWeight.Bold),
        )
        // For an empty list this placeholder is the only row. take(cap) then yields nothing and
        // the overflow check below is false.
        if (lines.isEmpty()) {
            Text(
                "Nic v plánu",
                style = TextStyle(ColorProvider(P.accentSoft), 12.sp),
            )
        }
        // Each row has a colour bar from line.color, the bold time, and a one-line title that is
        // struck through when line.struck is set.
        lines.take(cap).forEach { line ->
            Row(
                GlanceModifier.fillMaxWidth().padding(top = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    GlanceModifier.size(width = 4.dp, height = 14.dp).cornerRadius(2.dp)
                        .background(ColorProvider(line.color))
                ) {}
                Spacer(GlanceModifier.width(6.dp))
                Text(
                    line.time,
                    style = TextStyle(ColorProvider(Color.White), 12.sp, FontWeight.Bold),
                )
                Spacer(GlanceModifier.width(6.dp))
                Text(
                    line.title,
                    style = TextStyle(
                        ColorProvider(Color.White), 12.sp,
                        textDecoration = if (line.struck) TextDecoration.LineThrough
                        else TextDecoration.None,
                    ),
                    maxLines = 1,
                )
            }
        }
        // Worked example: 5 lines with cap 2 draws two rows followed by "+ 3 další". With exactly
        // cap lines, no counter appears.
        if (lines.size > cap) {
            Text(
                "+ ${lines.size - cap} další",
                style = TextStyle(ColorProvider(P.accentSoft), 11.sp),
            )
        }
    }
}
