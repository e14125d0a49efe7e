package cz.brivanex.sal

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        Stub.start(javaClass.name)
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "cz.brivanex.sal.androidx-startup")
        val receiver = ComponentName(ctx, HallWidgetReceiver::class.java)
        val meta = ctx.packageManager.getReceiverInfo(receiver, PackageManager.GET_META_DATA).metaData
        val xml = meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        System.out.println("EXPLORE xml=$xml R=${R.xml.hall_widget_info}")
        val parser = ctx.resources.getXml(xml)
        while (parser.name != "appwidget-provider") parser.next()
        val ns = "http://schemas.android.com/apk/res/android"
        val info = AppWidgetProviderInfo().apply {
            provider = receiver
            initialLayout = parser.getAttributeResourceValue(ns, "initialLayout", 0)
            minWidth = 300; minHeight = 300
        }
        System.out.println("EXPLORE initialLayout=${info.initialLayout}")
        val awm = AppWidgetManager.getInstance(ctx)
        val shadow = shadowOf(awm)
        shadow.addInstalledProvider(info)
        shadow.bindAppWidgetId(7, receiver)
        ctx.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        val deadline2 = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < deadline2) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
        val root = shadow.getViewFor(7)
        System.out.println("EXPLORE view texts2=${texts(root)}")
        fun clickables(v: View?): List<View> = (if (v != null && v.hasOnClickListeners()) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { clickables(g.getChildAt(it)) } } ?: emptyList())
        val cl = clickables(root)
        System.out.println("EXPLORE clickables=$cl")
        cl.firstOrNull()?.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        System.out.println("EXPLORE started=${shadowOf(ctx as android.app.Application).nextStartedActivity}")
    }
}
