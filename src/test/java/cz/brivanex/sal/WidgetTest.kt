package cz.brivanex.sal

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickable(v: View?): View? = if (v?.hasOnClickListeners() == true) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }

    @Test
    fun placedWidgetShowsTheHallAndOpensTheApp() {
        Stub.start(javaClass.name)
        val app = ApplicationProvider.getApplicationContext<Application>()
        Api.init(app)
        // Android creates the manifest's providers at process start, Robolectric does not: this one
        // starts WorkManager, which runs Glance's sessions.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cz.brivanex.sal.androidx-startup")
        try {
            val receiver = ComponentName(app, HallWidgetReceiver::class.java)
            val meta = app.packageManager.getReceiverInfo(receiver, PackageManager.GET_META_DATA).metaData
            assertEquals(R.xml.hall_widget_info, meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))

            // The launcher places the widget and asks for its first update.
            val launcher = shadowOf(AppWidgetManager.getInstance(app))
            launcher.addInstalledProvider(AppWidgetProviderInfo().apply {
                provider = receiver
                initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
            })
            launcher.bindAppWidgetId(7, receiver)
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
            val title = runBlocking { WidgetSnapshot.of(HallModel().apply { load() }).title }
            val deadline = System.currentTimeMillis() + 20_000
            while (title !in texts(launcher.getViewFor(7)) && System.currentTimeMillis() < deadline) {
                // Glance's session times its frames by the clock Robolectric keeps.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(100)
            }
            assertTrue(texts(launcher.getViewFor(7)).toString(), title in texts(launcher.getViewFor(7)))
            // Every size rendered without Glance's errors (such as a truncated container).
            assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("GlanceAppWidget").map { it.msg })

            clickable(launcher.getViewFor(7))!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        } finally {
            // The session must end within the test: its last writes to Compose state would otherwise
            // leave Compose's apply message on a looper Robolectric clears, stalling later tests.
            val work = WorkManager.getInstance(app)
            work.cancelAllWork().result.get()
            while (work.getWorkInfosByTag("androidx.glance.session.SessionWorker").get().any { !it.state.isFinished }) Thread.sleep(20)
            Thread.sleep(200)
            settle()
        }
    }
}
