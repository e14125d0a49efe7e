/*
 * Checks account rules without any screen: the rights SessionModel grants for a SessionInfo, who
 * may edit a booking, how PrefsCookieJar keeps cookies in SharedPreferences, and how Push.init
 * rewrites stored topics. session() writes a SessionInfo straight into the model's Compose state,
 * and rights() lists eight rights in one fixed order, so each expectation is a list of booleans.
 */
package cz.brivanex.sal

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    // Api reads its server once per JVM: keep it the stub's for the app tests that may follow.
    init { System.setProperty("sal.baseUrl", Stub.url) }

    // State written here schedules a snapshot apply on the main looper; run it before Robolectric
    // drops the looper's queue, or the compose tests that follow never get idle.
    @After
    fun applySnapshots() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** A session as the server's GET /api/auth/session would leave it. */
    private fun session(info: SessionInfo?) = SessionModel().also {
        // Kotlin stores a property declared with `by` in a field named after it plus $delegate;
        // that field holds the MutableState behind info, and the cast is unchecked because the
        // generic type is erased at runtime.
        @Suppress("UNCHECKED_CAST")
        val state = SessionModel::class.java.getDeclaredField("info\$delegate").apply { isAccessible = true }.get(it)
        (state as MutableState<SessionInfo?>).value = info
    }

    private fun rights(info: SessionInfo?) = session(info).run {
        // Every expected list below follows this order, so the third entry is seesLessons and the
        // last is canAdminister.
        listOf(canManageHall, canAddHallEvents, seesLessons, canEditSchedule, canEditNews, canManageUsers, canSeeStats, canAdminister)
    }

    @Test
    fun rightsComeFromTheMatrixElseTheRolePresetAndOnlyWhenSignedIn() {
        // Positional order is hall, lessons, schedule, news, users, stats.
        val all = Permissions("all", "none", "edit", "edit", "manage", "view")
        val visitor = listOf(false, false, true, false, false, false, false, false)
        assertEquals(visitor, rights(null))
        // authenticated = false outranks both the admin role and a full matrix.
        assertEquals(visitor, rights(SessionInfo(authenticated = false, role = "admin", permissions = all)))
        // The matrix beats the viewer role, and lessons "none" even hides the lessons that a
        // visitor sees.
        assertEquals(listOf(true, true, false, true, true, true, true, true), rights(SessionInfo(true, role = "viewer", permissions = all)))
        // A partial matrix also beats the admin role: hall "own" adds events without managing the
        // hall, and news "edit" alone grants no canAdminister.
        assertEquals(
            listOf(false, true, true, false, true, false, false, false),
            rights(SessionInfo(true, role = "admin", permissions = Permissions(hall = "own", news = "edit"))),
        )
        // With no matrix the manager preset decides; it has users "none", so only canManageUsers
        // is off.
        assertEquals(listOf(true, true, true, true, true, false, true, true), rights(SessionInfo(true, role = "manager")))
        assertEquals(listOf(false, true, true, false, false, false, false, false), rights(SessionInfo(true, role = "trainer")))
        // Roles match case-sensitively; an unknown role gets visitor rights even when signed in.
        assertEquals(visitor, rights(SessionInfo(true, role = "Admin")))
        for ((key, value) in listOf("hall" to "all", "schedule" to "edit", "users" to "manage", "stats" to "view")) {
            assertTrue(key, session(SessionInfo(true, permissions = Permissions().with(key, value))).canAdminister)
        }
    }

    @Test
    fun canEditOwnEventsByFoldedCreatorOrAnythingWithFullHallRights() {
        // The creator is upper-case and accented while the username below is plain lower-case, so
        // a match needs case and accents folded.
        fun booking(id: String = "b1", by: String? = "ŽÁKOVÁ") = Booking(id, date = "2025-03-03", start = "10:00", end = "11:00", createdBy = by)
        val own = session(SessionInfo(true, username = "zakova", permissions = Permissions(hall = "own")))
        assertTrue(own.canEdit(booking()))
        assertFalse(own.canEdit(booking(by = "zakova2")))
        assertFalse(own.canEdit(booking(by = null)))
        // This recurring id is refused under "own" rights even though its creator matches.
        assertFalse(own.canEdit(booking(id = "recurring-deti-2025-03-03")))
        assertFalse(session(SessionInfo(true, username = "zakova", permissions = Permissions(hall = "view"))).canEdit(booking()))
        assertFalse(session(SessionInfo(false, username = "zakova", permissions = Permissions(hall = "own"))).canEdit(booking()))
        assertTrue(session(SessionInfo(true, username = "x", permissions = Permissions(hall = "all"))).canEdit(booking("recurring-deti", null)))
    }

    @Test
    fun cookieJarKeepsCookiesAcrossRestartsUntilTheyExpire() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("jar", Context.MODE_PRIVATE)
        val url = Api.baseUrl.toHttpUrl()
        val names = { jar: PrefsCookieJar -> jar.loadForRequest(url).map { it.name }.toSet() }
        val jar = PrefsCookieJar(prefs)
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "sal_session=abc; Path=/")!!, Cookie.parse(url, "day=1; Path=/; Max-Age=86400")!!))
        // Writes an already expired entry in the jar's key layout, host|path|name, which loading
        // must skip.
        prefs.edit().putString("${url.host}|/|old", "old=1; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT").putInt("count", 1).commit()
        // A fresh jar on the same prefs stands for an app restart; even the cookie without any
        // expiry comes back.
        assertEquals(setOf("sal_session", "day"), names(PrefsCookieJar(prefs)))
        assertTrue(jar.loadForRequest("https://other.example/".toHttpUrl()).isEmpty())
        // Max-Age=0 removes the cookie both from memory and from prefs, as the next two checks
        // show.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "sal_session=; Path=/; Max-Age=0")!!))
        assertEquals(setOf("day"), names(jar))
        assertEquals(setOf("day"), names(PrefsCookieJar(prefs)))
        jar.clear()
        assertEquals(emptySet<String>(), names(PrefsCookieJar(prefs)))
    }

    @Test
    fun pushInitAddsNewsOnceAndOnlyForExistingSubscribers() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val prefs = app.getSharedPreferences("push", Context.MODE_PRIVATE)
        // A Kotlin object's field is static, hence set(null, …); restart() nulls it so each
        // Push.init reads the stored topics as on a cold start.
        val started = Push::class.java.getDeclaredField("app").apply { isAccessible = true }
        fun restart(): Set<PushTopic> { started.set(null, null); Push.init(app); return Push.topics }
        try {
            prefs.edit().putStringSet("topics", setOf("hall", "gone")).commit()
            // The unknown "gone" is dropped, news is added for an existing subscriber, and the
            // result is saved back.
            assertEquals(setOf(PushTopic.hall, PushTopic.news), restart())
            assertEquals(setOf("hall", "news"), prefs.getStringSet("topics", null))
            prefs.edit().putStringSet("topics", setOf("lessons")).commit()
            assertEquals(setOf(PushTopic.lessons), restart())
            prefs.edit().clear().commit()
            assertEquals(emptySet<PushTopic>(), restart())
            // Empty topics get nothing added, yet newsAdded is still set, so the start below keeps
            // hall alone.
            assertTrue(prefs.getBoolean("newsAdded", false))
            prefs.edit().putStringSet("topics", setOf("hall")).commit()
            assertEquals(setOf(PushTopic.hall), restart())
        } finally {
            // Restarting on cleared prefs empties Push's in-memory topics, and nulling app again
            // leaves the next init to start fresh.
            prefs.edit().clear().commit()
            restart()
            started.set(null, null)
        }
    }
}
