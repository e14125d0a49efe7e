/*
 * Glance receiver that hands home-screen widget update broadcasts to a HallWidget instance.
 */
package cz.brivanex.sal

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class HallWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HallWidget()
}
