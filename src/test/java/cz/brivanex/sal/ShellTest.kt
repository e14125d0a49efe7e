/*
 * Full-app UI tests signed in as admin against the stub server. They cover the administration tab,
 * refreshing on pull and on resume, the guided tour over sample data, and the update bar's
 * dismissal, download and install results. Changes by other users are sent over a separate HTTP
 * session with its own cookie. A rule with order -2 resets Updates before the activity starts.
 * Install results are faked by firing the PendingIntent that the app registered for the latest
 * installer session.
 */
package cz.brivanex.sal

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

class ShellTest : AppTest("admin") {
    // Before the launch, whose resume round checks for the update. In touch mode, as a phone is:
    // otherwise Compose focuses the first clickable (the update bar's) and moves that focus into
    // the lists when it goes, scrolling them under the tour's feet.
    @get:Rule(order = -2)
    val updates = object : ExternalResource() {
        override fun before() {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            // Resetting here stops a dismissal or throttle left by an earlier test from hiding the
            // update offer.
            resetUpdates()
        }
        override fun after() {
            resetUpdates()
            settle()
        }
    }

    private val app get() = compose.activity.application

    /**
     * isSelectable tells the tab apart from other nodes with the same text.
     */
    private fun tab(title: String) = compose.onNode(hasText(title) and isSelectable()).performClick()

    private fun list() = compose.onAllNodes(hasScrollToIndexAction()).onFirst()

    private fun pull() {
        // Scrolls to the top first, because a swipe down only refreshes from there.
        list().performScrollToIndex(0)
        list().performTouchInput { swipeDown() }
    }

    /** Waits until [text] is in the screen's list, scrolling to it. */
    private fun showsInList(text: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while no matching node exists, so runCatching turns it into
        // polling until the text appears.
        runCatching { list().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /**
     * The unread count is the number in the Info tab's text, or 0 when it shows no number.
     */
    private fun unread() = compose.onNode(hasText("Info") and isSelectable()).fetchSemanticsNode()
        .config[SemanticsProperties.Text].firstNotNullOfOrNull { it.text.toIntOrNull() } ?: 0

    /** A change made on the server by another user, in their own session. */
    private fun asSpravce(method: String, path: String, body: String) {
        fun send(method: String, path: String, body: String, cookie: String?) = (URL(Stub.url + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            cookie?.let { setRequestProperty("Cookie", it) }
            outputStream.use { it.write(body.toByteArray()) }
            // Any status of 300 or above fails the test with the server's error text.
            check(responseCode < 300) { errorStream.reader().readText() }
        }
        // Keeps only the name=value part of the session cookie, before the first ';'.
        val cookie = send("POST", "/api/auth/login", """{"username":"spravce","password":"spravce123"}""", null)
            .getHeaderField("Set-Cookie").substringBefore(";")
        send(method, path, body, cookie)
    }

    /** The seminar the server seeds earlier today, whatever the time of day. */
    private fun seminar() = stub("bookings")
        .first { it["date"]!!.jsonPrimitive.content == Dates.todayKey() && it["eventType"]?.jsonPrimitive?.content == "seminar" }

    private fun renameSeminar(title: String) =
        asSpravce("PUT", "/api/bookings/${seminar()["id"]!!.jsonPrimitive.content}/title", """{"title":"$title"}""")

    @Test
    fun adminSeesAdministration() {
        tab("Správa")
        shows("Sál, rozpis a uživatelé")
    }

    @Test
    fun pullAndResumeShowOtherUsersChanges() {
        showsInList(seminar()["title"]!!.jsonPrimitive.content)
        renameSeminar("Tahání")
        pull()
        showsInList("Tahání")

        // The Account list has no refresh of its own: its pull runs the app-wide one (info too).
        tab("Účet")
        // Measured first, so only the one post added below is counted.
        val before = unread()
        asSpravce("POST", "/api/info", """{"title":"Nové parkety","body":"Od pondělí.","kind":"hall"}""")
        pull()
        compose.waitUntil(15_000) { unread() == before + 1 }

        renameSeminar("Otáčení")
        // Going to STARTED and back to RESUMED runs the app's refresh on resume.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        tab("Kalendář")
        showsInList("Otáčení")
    }

    private fun startTour() {
        list().performScrollToNode(hasText("Průvodce aplikací"))
        shows("Průvodce aplikací").performClick()
    }

    @Test
    fun tourWalksItsStepsOnSampleData() {
        try {
            tab("Účet")
            startTour()
            var i = 0
            var wentBack = false
            // Walks every step once. At the second step it goes back once, using wentBack, and
            // starts again from 0.
            while (i < Tour.count) {
                val step = i
                compose.waitUntil(15_000) { Tour.shown == step }
                shows("${i + 1}/${Tour.count}")
                // A step with a target must have bounds recorded for that target.
                Tour.step!!.target?.let { assertTrue("$it not found", it in Tour.bounds) }
                if (i == 1 && !wentBack) {
                    // The hall's status from SampleData at the tour's 12:00; then one step back.
                    shows("Sál je teď volný do 14:00")
                    compose.onAllNodesWithContentDescription("Zpět").onLast().performClick()
                    wentBack = true
                    i = 0
                    continue
                }
                shows(if (Tour.isLast) "Hotovo" else "Další").performClick()
                i++
            }
            // After the last step the tour ends, and the lists must show server data again in
            // place of the sample entries.
            compose.waitUntil(15_000) { !Tour.isActive }
            // The lists reload with the server's data.
            tab("Kalendář")
            showsInList(seminar()["title"]!!.jsonPrimitive.content)
            gone("Soustředění juniorů")

            tab("Účet")
            // A second tour is ended at its first step with Přeskočit.
            startTour()
            shows("1/${Tour.count}")
            shows("Přeskočit").performClick()
            compose.waitUntil(15_000) { !Tour.isActive }
        } finally {
            // Ends the tour even on failure, so its simulated clock and sample data do not reach
            // other tests.
            Tour.finish()
        }
    }

    @Test
    fun updateOfferCanBeDismissed() {
        // Version 1.0.31 is the one the stub's manifest offers.
        shows("1.0.31")
        compose.onNodeWithContentDescription("Později").performClick()
        gone("1.0.31")
    }

    @Test
    fun updateDownloadsOverHttpsAndInstalls() {
        // Robolectric keeps this permission across tests.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        shows("Aktualizovat").performClick()
        // Without install permission the tap asks for it first.
        shows("Povol aplikaci", substring = true)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shows("Aktualizovat").performClick()
        // Robolectric's installer answers each commit at once, without a status: a failure to the app.
        shows("Aktualizace se nenainstalovala. Zkus to znovu.")
        // The downloaded file's SHA-256, as lowercase hex, must equal the manifest's hash.
        val sha = MessageDigest.getInstance("SHA-256").digest(File(app.cacheDir, "update.apk").readBytes())
            .joinToString("") { "%02x".format(it) }
        assertEquals(Stub.state()["manifest"]!!.jsonObject["sha256"]!!.jsonPrimitive.content, sha)

        // A storage failure has its own message. Retrying opens a second session, and success
        // removes the update bar.
        installerAnswers(PackageInstaller.STATUS_FAILURE_STORAGE)
        shows("V telefonu není dost místa.")
        shows("Aktualizovat").performClick()
        shows("Aktualizace se nenainstalovala. Zkus to znovu.")
        assertEquals(2, app.packageManager.packageInstaller.allSessions.size)
        installerAnswers(PackageInstaller.STATUS_SUCCESS)
        gone("Nová verze aplikace")
    }

    /** Answers the latest install session as Android's installer does, through the app's PendingIntent. */
    private fun installerAnswers(status: Int) = PendingIntent.getBroadcast(
        app, app.packageManager.packageInstaller.allSessions.maxOf { it.sessionId }, Intent(app, UpdateReceiver::class.java),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE,
    ).send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, status))
}
