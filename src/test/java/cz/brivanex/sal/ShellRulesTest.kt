/*
 * Robolectric tests for the rules behind the shell: the hall status texts, free time windows, the
 * widget snapshot, and checking for and installing updates. Hall models are filled through
 * reflection on their private setters. Time-dependent checks run inside atNoon, which holds the
 * tour's simulated clock at 12:00. The update tests start a plain HTTP server that answers with a
 * manifest the test sets, plus a node stub that serves an APK over https. resetUpdates wipes
 * Updates' in-memory state before and after those tests.
 */
package cz.brivanex.sal

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Forgets what Updates keeps in memory: the last check time, a dismissed version and the offer. */
@Suppress("UNCHECKED_CAST")
fun resetUpdates() {
    val c = Updates::class.java
    // The plain fields are static fields on Updates. The observable ones are Compose state,
    // reached through the "$delegate" fields that Kotlin generates for delegated properties.
    c.getDeclaredField("lastChecked").apply { isAccessible = true }.setLong(null, 0L)
    c.getDeclaredField("dismissedVersion").apply { isAccessible = true }.setInt(null, 0)
    for ((name, value) in listOf("available" to null, "step" to Updates.Step.Offered, "message" to null))
        (c.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null) as MutableState<Any?>).value = value
}

@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    @After
    fun after() = settle()

    /**
     * Taken once for each test instance, so every booking and assertion uses the same day key.
     */
    private val today = Dates.todayKey()

    private fun booking(start: String, end: String, title: String, day: String = today, cleanup: Boolean = false, id: String = title) =
        Booking(id = id, title = title, date = day, start = start, end = end, cleanupRequired = cleanup)

    /** A loaded hall open [hours] ("09:00-22:00") on today's weekday, or closed today when null. */
    private fun hall(hours: String?, vararg bookings: Booking, cancelled: List<CancellationNotice> = emptyList()) = HallModel().apply {
        val day = Dates.jsWeekday(today)
        val open = hours?.split("-")?.let { (0..6).map { d -> OpeningHours(d, start = it[0], end = it[1]) } }
            ?: listOf(OpeningHours((day + 1) % 7, start = "09:00", end = "22:00"))
        for ((name, value) in listOf("OpeningHours" to open, "Bookings" to bookings.toList(), "Cancellations" to cancelled, "HasLoaded" to true))
            // The setters are found by name among the declared methods and invoked with access
            // forced. The order fills HasLoaded last.
            HallModel::class.java.declaredMethods.first { it.name == "set$name" }.apply { isAccessible = true }.invoke(this, value)
    }

    /** Runs [block] with the app's simulated clock at 12:00 (the tour's first step). */
    private fun <T> atNoon(block: () -> T): T {
        Tour.start()
        try {
            return block()
        } finally {
            // Finishing the tour in finally returns the clock to normal even when an assertion
            // fails.
            Tour.finish()
        }
    }

    // HallModelTest covers the other branches of status().
    @Test
    fun statusFreeToTheEndOfTheDayAndTheShortRest() = atNoon {
        fun status(hours: String, vararg bookings: Booking) = hall(hours, *bookings).status().let { Triple(it.title, it.tone, it.detail) }
        // The cleanup was already done, so this morning booking no longer affects the status at
        // noon.
        val cleaned = booking("10:00", "12:00", "Ples", cleanup = true).copy(cleanedAt = "2025-01-01T12:00:00Z")
        assertEquals(Triple("Sál je teď volný až do konce dne", Tone.Free, "Otevřeno do 22:00."), status("09:00-22:00", cleaned))
        // An event inside the last half hour does not end the free time.
        assertEquals("Sál je teď volný až do konce dne", status("09:00-14:00", booking("13:40", "14:00", "Lekce")).first)
        // Too short a rest of the day for a free window, yet before the departure time.
        assertEquals(Triple("Sál je volný", Tone.Free, "Otevřeno do 12:40."), status("09:00-12:40"))
        // With a booking at 12:30–13:30 the detail names the next event and when the hall is free
        // again after it.
        assertEquals("Pak Lekce od 12:30. Volno od 13:30.", status("09:00-22:00", booking("12:30", "13:30", "Lekce")).third)
    }

    @Test
    fun freeWindowsStartNowAndStopAtClosing() {
        val hall = hall(
            "09:00-22:00",
            booking("10:00", "11:00", "A"), booking("11:30", "12:00", "B"), booking("13:00", "17:00", "C"),
            booking("14:00", "15:00", "D"), booking("21:30", "23:00", "E"), booking("15:00", "18:00", "F", day = Dates.addDays(1, today)),
        )
        // Each window is an IntRange of minutes whose last value is inclusive, so last + 1 is the
        // end. For example, 17:00-21:30 is 1020..1289.
        fun windows(now: Int) = hall.freeWindows(today, now).map { "${Dates.time(it.first)}-${Dates.time(it.last + 1)}" }
        // From 12:20: the 40 minutes before C are too short, D lies inside C, E runs past closing.
        assertEquals(listOf("17:00-21:30"), windows(12 * 60 + 20))
        // At closing time nothing of the day is left.
        assertEquals(emptyList<String>(), windows(22 * 60))
        // A hall that is closed today has no windows at all.
        assertEquals(emptyList<IntRange>(), hall(null).freeWindows(today))
    }

    @Test
    fun widgetSnapshotShowsStatusTodayAndTomorrow() = atNoon {
        // The four tone colours, in the order free, busy, cleanup, closed.
        val (free, busy, cleanup, closed) = listOf(0xFF2E9E5C, 0xFFD95438, 0xFFE09E1A, 0xFF738C9E).map { Color(it) }
        // A model that was never loaded gives the failure title in the closed colour and no lines.
        val empty = WidgetSnapshot.of(HallModel())
        assertEquals("Kalendář se nepodařilo načíst" to closed, empty.title to empty.color)
        assertEquals(0, empty.today.size + empty.tomorrow.size)

        val tomorrow = Dates.addDays(1, today)
        val snap = WidgetSnapshot.of(hall(
            "09:00-22:00",
            booking("10:00", "11:00", "Děti", id = "recurring-deti"), booking("11:00", "12:00", "Ples", cleanup = true),
            booking("15:00", "16:00", "Blok"), booking("10:00", "11:00", "Zítřek", day = tomorrow),
            cancelled = listOf(CancellationNotice("x", today, "18:00", "19:00", "Latino")),
        ))
        // Ples ended at 12:00, needs cleanup and has no cleanedAt, so the title asks for cleanup.
        assertEquals("Sál čeká na úklid" to cleanup, snap.title to snap.color)
        fun WidgetSnapshot.Line.text() = "$time $title" + if (struck) " ✗" else ""
        // Gaps between bookings within opening hours become "Volno" lines. The cancelled Latino
        // comes last with the ✗ mark, even though its time lies inside a free line. Today's list
        // has no free line before 10:00, while tomorrow's starts with one.
        assertEquals(
            listOf("10:00–11:00 Děti", "11:00–12:00 Ples", "12:00–15:00 Volno", "15:00–16:00 Blok", "16:00–22:00 Volno", "18:00–19:00 Latino ✗"),
            snap.today.map { it.text() },
        )
        // The recurring Děti row and the cancellation take the closed colour, and Ples takes the
        // cleanup colour.
        assertEquals(listOf(closed, cleanup, free, busy, free, closed), snap.today.map { it.color })
        assertEquals(listOf("09:00–10:00 Volno", "10:00–11:00 Zítřek", "11:00–22:00 Volno"), snap.tomorrow.map { it.text() })
    }

    /** Runs [block] with the update manifest's address (the stub's http port) answering the
     *  manifest it sets, and a second stub serving its own APK on the https port. */
    private fun withUpdateServer(block: (manifest: (String) -> Unit, apkUrl: String) -> Unit) {
        Stub.start(javaClass.name)
        // Stopping the stub frees its http port, which the manifest server below then binds.
        Stub.stop()
        // The handler reads this variable on every request, so each call of the manifest lambda
        // changes the next answer.
        var body = ""
        // A backlog of 0 leaves the queue length to the system default.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", System.getProperty("sal.stubPort").toInt()), 0).apply {
            createContext("/") { ex ->
                val bytes = body.toByteArray()
                // The length is the byte count, not the character count, so multi-byte characters
                // in the body are sent whole.
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        val tlsPort = System.getProperty("sal.stubHttpsPort")
        // A second node stub serves the APK over https on the fixed TLS port with the PKCS#12
        // certificate. PORT 0 lets its http side take any free port, and its output goes to a log
        // file.
        val apks = ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true).redirectOutput(File("target/stub-apk.log"))
            .apply { environment() += mapOf("PORT" to "0", "HTTPS_PORT" to tlsPort, "TLS_PFX" to "target/stub-tls.p12", "TLS_PASS" to "changeit") }
            .start()
        try {
            val deadline = System.currentTimeMillis() + 10_000
            // Polls every 50 ms, for up to 10 s, until the TLS port accepts a connection. Once the
            // deadline passes, the block runs anyway.
            while (runCatching { Socket("127.0.0.1", tlsPort.toInt()).close() }.isFailure && System.currentTimeMillis() < deadline) Thread.sleep(50)
            resetUpdates()
            block({ body = it }, "https://localhost:$tlsPort/updates/sal-31.apk")
        } finally {
            http.stop(0)
            apks.destroy()
            // Waiting for the node process to exit frees the TLS port before the next test binds
            // it again.
            apks.waitFor()
            resetUpdates()
        }
    }

    @Test
    fun updateCheckOffersOnlyANewerHttpsBuildWithAHash() = withUpdateServer { manifest, apk ->
        fun offered(code: Int, url: String = apk, sha: String = "ab".repeat(32), throttled: Boolean = false): Int? {
            manifest("""{"versionCode":$code,"versionName":"1.0.$code","url":"$url","sha256":"$sha"}""")
            // Clearing lastChecked forces a real check. Leaving it set shows the throttle.
            if (!throttled) Updates::class.java.getDeclaredField("lastChecked").apply { isAccessible = true }.setLong(null, 0L)
            runBlocking { Updates.check() }
            return Updates.available?.versionCode
        }
        assertNull(offered(30))
        // An http URL, a hash that is too short, or version 30 are not offered, while 31 is.
        assertNull(offered(31, url = apk.replace("https", "http")))
        assertNull(offered(31, sha = "abc"))
        assertEquals(31, offered(31))
        Updates.dismiss()
        // A dismissed version stays hidden, but the newer 32 is offered again.
        assertNull(offered(31))
        assertEquals(32, offered(32))
        // Within the throttle the check does not fetch the manifest, so 32 stays on offer instead
        // of 33.
        assertEquals(32, offered(33, throttled = true))
    }

    @Test
    fun installRefusesADownloadWithAnotherHash() = withUpdateServer { manifest, apk ->
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The manifest hash does not match the APK served, so the download must be refused.
        manifest("""{"versionCode":31,"versionName":"1.0.31","url":"$apk","sha256":"${"ab".repeat(32)}"}""")
        runBlocking { Updates.check() }
        // Install permission is granted, so the failure can only come from the hash check.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        runBlocking { Updates.install(app) }
        assertEquals(Updates.Step.Failed, Updates.step)
        assertEquals("Aktualizaci se nepodařilo stáhnout. Zkontroluj připojení a zkus to znovu.", Updates.message)
        // No install session may be opened for a refused file.
        assertEquals(0, app.packageManager.packageInstaller.allSessions.size)
        // Downloaded over https, refused for its hash.
        val log = ShadowLog.getLogsForTag("KoskoviUpdate")
        assertTrue(log.map { "${it.msg}: ${it.throwable}" }.toString(), log.any { it.throwable?.message?.startsWith("jiný soubor") == true })
    }
}
