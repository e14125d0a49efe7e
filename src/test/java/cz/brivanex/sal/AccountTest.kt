/*
 * Drives the account tab through AppTest against the stub server: signing in and up, signing out,
 * profile, password, account deletion, partner requests and push topics. AccountJobs points
 * field() at the last match, because an open sheet's field is added after a same-labelled one on
 * the screen beneath, and user() reads the stub's stored user to check what a job saved. Each
 * subclass passes its own username so its tests begin signed in, while AccountTest starts signed
 * out. Tests that touch shared objects such as Tour or Push reset them in finally, so later tests
 * start clean.
 */
package cz.brivanex.sal

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.FirebaseMessagingService
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Drives the Účet tab; a tall screen keeps every card in view. */
@Config(qualifiers = "h1600dp")
abstract class AccountJobs(user: String? = null) : AppTest(user) {
    /** The last field with this label: an open sheet's, above the screen under it. */
    override fun field(label: String) = compose.onAllNodes(hasText(label) and hasSetTextAction()).onLast()
    /**
     * For labels such as the sign-in button that stay on the screen under a sheet; the last node
     * is the sheet's.
     */
    fun lastTap(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * Null once the user is gone from the stub.
     */
    fun user(name: String) = stub("users").find { it.text("username") == name }
}

class AccountTest : AccountJobs() {
    @Test
    fun signInShowsTheServersMessageThenTheTabsFollowTheSession() {
        tap("Účet")
        tap("Přihlásit se")
        field("Přihlašovací jméno").performTextInput("admin")
        field("Heslo").performTextInput("admin")
        // The wrong password goes first, to see the server's own error text before retrying.
        lastTap("Přihlásit se")
        shows("Špatné jméno nebo heslo.")
        field("Heslo").performTextReplacement("admin123")
        lastTap("Přihlásit se")
        gone("Vítej v klubu Javor")
        shows("Petra Šimková")
        // The admin tab appears for this signed-in session.
        shows("Správa")
    }

    @Test
    fun registerChecksThePasswordsThenSignsInAndStartsTheTour() {
        tap("Účet")
        tap("Přihlásit se")
        tap("Zaregistrovat se")
        mapOf(
            "Jméno" to "Eliška", "Příjmení" to "Malá", "E-mail" to "eliska@club.example",
            "Uživatelské jméno" to "eliska", "Heslo" to "tajneheslo", "Heslo znovu" to "tajneHeslo",
        ).forEach { (label, value) -> field(label).performTextInput(value) }
        // The two passwords differ only in letter case, which still counts as a mismatch.
        tap("Vytvořit účet")
        shows("Hesla se neshodují.")
        field("Heslo znovu").performTextReplacement("tajneheslo")
        tap("Vytvořit účet")
        try {
            shows("Eliška Malá")
            assertEquals("Eliška Malá", user("eliska")?.text("displayName"))
            // Moves the main looper's clock two seconds ahead before looking for the tour's skip
            // button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            tap("Přeskočit")
            gone("Přeskočit")
        } finally {
            // The tour is ended even if a check fails, so it does not stay open over later tests.
            compose.runOnUiThread { Tour.finish() }
        }
    }

    @Test
    fun incomingPushPostsANotificationThatOpensItsUrl() {
        val app = compose.activity.application
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val message = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("title", "Sál je obsazený").putExtra("body", "Dnes od 18:00.").putExtra("url", "/profil")
        // The message extras are plain title, body and url; starting the service with them must
        // post exactly one notification, as single() requires.
        Robolectric.buildService(PushService::class.java, message).create().startCommand(0, 1)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(Push.CHANNEL, posted.channelId)
        assertEquals("Sál je obsazený", posted.extras.getString(Notification.EXTRA_TITLE))
        // The notification's pending intent must reopen MainActivity carrying the url extra.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals("/profil", open.getStringExtra("url"))
        // Handing that intent to the running activity, as a tap would, must lead to the page with
        // the web link.
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, open) }
        shows("Otevřít web")
    }
}

class AccountUserTest : AccountJobs("tanecnice") {
    @Test
    fun signOutAsksFirstThenForgetsTheSession() {
        tap("Účet")
        tap("Odhlásit se")
        // Signing out first asks for confirmation.
        shows("Odhlásit se?")
        // The dialog repeats the label, so the last node is the one that confirms.
        lastTap("Odhlásit se")
        shows("Přihlásit se")
        // Api shares the app's cookie jar, so asking the server directly shows the session ended
        // there too, not just in the UI.
        val session = runBlocking { Api.raw("GET", "/api/auth/session") }
        assertFalse(Api.json.decodeFromString<SessionInfo>(session).authenticated)
    }

    @Test
    fun profileLoadsThenSavesAndTheHeaderShowsTheName() {
        tap("Účet")
        tap("Profil")
        // The phone number shows that the profile was loaded from the server.
        shows("603111222")
        field("Příjmení").performTextReplacement("Nováková")
        tap("Uložit")
        shows("Profil uložen.")
        shows("Tereza Nováková")
        // The stub stored the new surname.
        assertEquals("Nováková", user("tanecnice")?.text("lastName"))
    }

    @Test
    fun notificationTopicsAskForThePermissionAndRegisterWithTheServer() {
        val activity = compose.activity
        try {
            tap("Účet")
            // The first topic tap asks for POST_NOTIFICATIONS; the denial below must yield the
            // settings hint.
            tap(PushTopic.news.title)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(POST_NOTIFICATIONS), request.requestedPermissions.toList())
            compose.runOnUiThread {
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            shows("Upozornění jsou pro aplikaci vypnutá. Zapni je v Nastavení → Aplikace → Javor → Oznámení.")
            // The permission is granted before subscribing to each topic in turn.
            shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
            val push = { Stub.state()["push"]!!.jsonObject }
            val registered = { push()["registrations"]!!.jsonArray.firstOrNull()?.jsonObject }
            for (topic in PushTopic.entries) {
                tap(topic.title)
                // Each topic counts as registered only when the stub's first registration lists
                // its name; the wait lets the request finish.
                waitFor { registered()?.get("topics")?.jsonArray?.any { it.jsonPrimitive.content == topic.name } == true }
            }
            assertEquals("tanecnice", registered()?.text("username"))
            tap("Poslat zkušební upozornění")
            shows("Zkušební upozornění je na cestě.")
            // The test push is stored in the stub's outbox under topic "test".
            assertTrue(push()["outbox"]!!.jsonArray.any { it.jsonObject.text("topic") == "test" })
        } finally {
            // Every topic is turned off again on the main scope and awaited, and Push.message is
            // cleared, so no subscription or message carries into later tests.
            val off = MainScope().launch { PushTopic.entries.forEach { Push.set(it, false) } }
            waitFor { off.isCompleted }
            Push.message = null
        }
    }

    @Test
    fun partnerCardShowsRequestsAndSearchSendsOne() {
        tap("Účet")
        shows("Martin Novák")
        shows("Šárka Horáková")
        tap("Najít partnera")
        // An upper-case query without accents must still find the accented name.
        field("Jméno nebo příjmení").performTextInput("CERMAK")
        tap("Hledat")
        shows("Jiří Čermák")
        // Picks the send button in the row of the found name.
        compose.onNode(hasText("Poslat žádost") and hasAnySibling(hasText("Jiří Čermák"))).performClick()
        shows("Čeká na potvrzení: Jiří Čermák")
        // The stub keeps the request's sender and receiver.
        assertTrue(stub("partnerRequests").any { it.text("from") == "tanecnice" && it.text("to") == "trener" })
    }
}

class AccountPasswordTest : AccountJobs("martin") {
    @Test
    fun passwordChangeReportsMismatchAndWrongCurrentPassword() {
        val before = user("martin")?.text("hash")
        tap("Účet")
        tap("Změna hesla")
        field("Aktuální heslo").performTextInput("martin12")
        field("Nové heslo").performTextInput("noveheslo")
        field("Nové heslo znovu").performTextInput("noveHeslo")
        // The mismatch is reported first; the wrong current password is only reported on the next
        // try.
        tap("Změnit heslo")
        shows("Nová hesla se neshodují.")
        field("Nové heslo znovu").performTextReplacement("noveheslo")
        tap("Změnit heslo")
        shows("Současné heslo nesedí.")
        field("Aktuální heslo").performTextReplacement("martin123")
        tap("Změnit heslo")
        shows("Heslo změněno.")
        // A successful change replaces the stored hash.
        assertNotEquals(before, user("martin")?.text("hash"))
    }
}

class AccountDeleteTest : AccountJobs("sarka") {
    @Test
    fun deleteAccountNeedsThePasswordThenSignsOut() {
        tap("Účet")
        tap("Smazat účet")
        field("Heslo").performTextInput("sarka12")
        tap("Smazat účet natrvalo")
        shows("Heslo nesedí.")
        field("Heslo").performTextReplacement("sarka123")
        // The right password deletes the account and signs out, and the stub no longer has the
        // user.
        tap("Smazat účet natrvalo")
        shows("Přihlásit se")
        assertNull(user("sarka"))
    }
}
