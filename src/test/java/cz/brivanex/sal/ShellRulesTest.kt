package cz.brivanex.sal

import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Forgets what Updates keeps in memory: the last check time, a dismissed version and the offer. */
@Suppress("UNCHECKED_CAST")
fun resetUpdates() {
    val c = Updates::class.java
    c.getDeclaredField("lastChecked").apply { isAccessible = true }.setLong(null, 0L)
    c.getDeclaredField("dismissedVersion").apply { isAccessible = true }.setInt(null, 0)
    for ((name, value) in listOf("available" to null, "step" to Updates.Step.Offered, "message" to null))
        (c.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null) as MutableState<Any?>).value = value
}

/** Lets Compose apply snapshot writes made outside the UI now. Its apply message would otherwise be
 *  dropped with the main looper's queue between tests, and no later test would get idle. */
fun settle() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    @After
    fun after() = settle()

    private val today = Dates.todayKey()

    private fun booking(start: String, end: String, title: String, day: String = today, cleanup: Boolean = false, id: String = title) =
        Booking(id = id, title = title, date = day, start = start, end = end, cleanupRequired = cleanup)

    /** A loaded hall open [hours] ("09:00-22:00") on today's weekday, or closed today when null. */
    private fun hall(hours: String?, vararg bookings: Booking, cancelled: List<CancellationNotice> = emptyList()) = HallModel().apply {
        val day = Dates.jsWeekday(today)
        val open = hours?.split("-")?.let { (0..6).map { d -> OpeningHours(d, start = it[0], end = it[1]) } }
            ?: listOf(OpeningHours((day + 1) % 7, start = "09:00", end = "22:00"))
        for ((name, value) in listOf("OpeningHours" to open, "Bookings" to bookings.toList(), "Cancellations" to cancelled, "HasLoaded" to true))
            HallModel::class.java.declaredMethods.first { it.name == "set$name" }.apply { isAccessible = true }.invoke(this, value)
    }

    /** Runs [block] with the app's simulated clock at 12:00 (the tour's first step). */
    private fun <T> atNoon(block: () -> T): T {
        Tour.start()
        try {
            return block()
        } finally {
            Tour.finish()
        }
    }

    @Test
    fun statusCoversClosedBusyCleanupDepartureAndFreeTime() = atNoon {
        fun check(expected: String, tone: Tone, hall: HallModel, detail: String? = null) {
            val status = hall.status()
            assertEquals(expected, status.title)
            assertEquals(expected, tone, status.tone)
            detail?.let { assertEquals(it, status.detail) }
        }
        check("Sál je dnes zavřený", Tone.Closed, hall(null))
        check("Sál je zatím zavřený", Tone.Closed, hall("13:00-20:00"), "Otevírá se dnes v 13:00.")
        check("Sál je už zavřený", Tone.Closed, hall("08:00-12:00"))
        check("Teď obsazeno: Ples do 13:00", Tone.Busy, hall("09:00-22:00", booking("11:00", "13:00", "Ples")), "Volno od 13:00.")
        val party = booking("10:00", "12:00", "Ples", cleanup = true)
        check("Sál čeká na úklid", Tone.Cleanup, hall("09:00-22:00", party))
        assertEquals(party, hall("09:00-22:00", party).status().cleanupBooking)
        check("Sál je teď volný až do konce dne", Tone.Free, hall("09:00-22:00", party.copy(cleanedAt = "2025-01-01T12:00:00Z")))
        check("Sál se zavírá", Tone.Closed, hall("09:00-12:20"))
        check("Sál je teď volný do 14:00", Tone.Free, hall("09:00-22:00", booking("14:00", "15:00", "Lekce")), "Pak Lekce (14:00–15:00).")
        // An event inside the last half hour does not end the free time.
        check("Sál je teď volný až do konce dne", Tone.Free, hall("09:00-14:00", booking("13:40", "14:00", "Lekce")))
        check("Teď je jen krátká mezera", Tone.Busy, hall("09:00-22:00", booking("12:30", "13:30", "Lekce")), "Pak Lekce od 12:30. Volno od 13:30.")
        check("Sál je volný", Tone.Free, hall("09:00-12:40"))
    }

    @Test
    fun freeWindowsSkipShortGapsNestedBookingsAndThePast() {
        val hall = hall(
            "09:00-22:00",
            booking("10:00", "11:00", "A"), booking("11:30", "12:00", "B"), booking("13:00", "17:00", "C"),
            booking("14:00", "15:00", "D"), booking("21:30", "23:00", "E"), booking("15:00", "18:00", "F", day = Dates.addDays(1, today)),
        )
        fun windows(now: Int) = hall.freeWindows(today, now).map { "${Dates.time(it.first)}-${Dates.time(it.last + 1)}" }
        assertEquals(listOf("09:00-10:00", "12:00-13:00", "17:00-21:30"), windows(0))
        assertEquals(listOf("17:00-21:30"), windows(12 * 60 + 20))
        assertEquals(emptyList<String>(), windows(22 * 60))
        assertEquals(emptyList<IntRange>(), hall(null).freeWindows(today))
    }

    @Test
    fun widgetSnapshotShowsStatusTodayAndTomorrow() = atNoon {
        val (free, busy, cleanup, closed) = listOf(0xFF2E9E5C, 0xFFD95438, 0xFFE09E1A, 0xFF738C9E).map { Color(it) }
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
        assertEquals("Sál čeká na úklid" to cleanup, snap.title to snap.color)
        fun WidgetSnapshot.Line.text() = "$time $title" + if (struck) " ✗" else ""
        assertEquals(
            listOf("10:00–11:00 Děti", "11:00–12:00 Ples", "12:00–15:00 Volno", "15:00–16:00 Blok", "16:00–22:00 Volno", "18:00–19:00 Latino ✗"),
            snap.today.map { it.text() },
        )
        assertEquals(listOf(closed, cleanup, free, busy, free, closed), snap.today.map { it.color })
        assertEquals(listOf("09:00–10:00 Volno", "10:00–11:00 Zítřek", "11:00–22:00 Volno"), snap.tomorrow.map { it.text() })
    }

    @Test
    fun updateCheckOffersOnlyANewerHttpsBuildWithAHash() {
        Stub.start(javaClass.name)
        Stub.stop()
        // The update address's port now serves this manifest.
        var manifest = ""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", System.getProperty("sal.stubPort").toInt()), 0).apply {
            createContext("/") { ex ->
                val body = manifest.toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        fun offered(code: Int, url: String = "https://localhost/sal.apk", sha: String = "ab".repeat(32), throttled: Boolean = false): Int? {
            manifest = """{"versionCode":$code,"versionName":"1.0.$code","url":"$url","sha256":"$sha"}"""
            if (!throttled) Updates::class.java.getDeclaredField("lastChecked").apply { isAccessible = true }.setLong(null, 0L)
            runBlocking { Updates.check() }
            return Updates.available?.versionCode
        }
        try {
            resetUpdates()
            assertNull(offered(30))
            assertNull(offered(31, url = "http://localhost/sal.apk"))
            assertNull(offered(31, sha = "abc"))
            assertEquals(31, offered(31))
            Updates.dismiss()
            assertNull(offered(31))
            assertEquals(32, offered(32))
            assertEquals(32, offered(33, throttled = true))
        } finally {
            server.stop(0)
            resetUpdates()
        }
    }
}
