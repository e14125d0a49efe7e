/*
 * UI tests of the Lessons tab as a dancer and as a trainer, against a stub with seeded lessons.
 * The top-level helpers locate things in lazy lists: seen scrolls until a text exists, card finds
 * a button beside a text on the same card, and field and submit fill and send forms. callAs
 * changes server data under another user's own session, so the app meets it as outside activity.
 * After acting in the UI, each test checks the stub's lessons or windows records.
 */
package cz.brivanex.sal

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.ZoneId
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Calls the stub as [user] in a session of its own, apart from the app's cookies. */
internal fun callAs(user: String, method: String, path: String, body: String) {
    // A fresh client has no cookie jar, so this login never touches the app's session.
    val http = OkHttpClient()
    // Every call sends a JSON body, the login included; the cookie header stays empty until the
    // session value is known.
    fun call(method: String, path: String, body: String, cookie: String = "") = http.newCall(
        Request.Builder().url(Stub.url + path).header("Cookie", cookie)
            .method(method, body.toRequestBody("application/json".toMediaType())).build(),
    ).execute()
    // The stub's password is the user name plus 123; the session is the Set-Cookie value cut at
    // its first semicolon, dropping the attributes.
    val cookie = call("POST", "/api/auth/login", """{"username":"$user","password":"${user}123"}""")
        .use { it.header("Set-Cookie")!!.substringBefore(';') }
    // check throws with the response body as its message when the call fails.
    call(method, path, body, cookie).use { check(it.isSuccessful) { it.body!!.string() } }
}

/**
 * The local date n days from today as yyyy-MM-dd.
 */
private fun day(n: Long) = LocalDate.now().plusDays(n).toString()

/** Scrolls the list to [text] and waits until it shows. */
private fun AppTest.seen(text: String): SemanticsNodeInteraction {
    compose.waitUntil(15_000) {
        // performScrollToNode throws while the list lacks the text, so failures are swallowed and
        // retried for up to 15 seconds.
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }
    return shows(text).performScrollTo()
}

/** The button [action] on the list card that also shows [text]. */
private fun AppTest.card(action: String, text: String): SemanticsNodeInteraction {
    seen(text)
    // The button must share a parent with a node showing text, that is, sit on the same card.
    return compose.onNode(hasText(action) and hasParent(hasAnyChild(hasText(text)))).performScrollTo()
}

private fun AppTest.press(action: String, text: String) = card(action, text).performClick()

private fun AppTest.tapInList(text: String) = shows(text).performScrollTo().performClick()

/**
 * hasSetTextAction picks the editable field, not a plain text equal to the label.
 */
private fun AppTest.field(label: String, value: String) =
    compose.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(value)

private fun AppTest.submit(label: String) =
    compose.onAllNodes(hasText(label) and hasClickAction()).onLast().performScrollTo().performClick()

private fun AppTest.signIn(user: String) {
    compose.onNode(hasText("Přihlašovací jméno") and hasSetTextAction()).performTextInput(user)
    compose.onNode(hasText("Heslo") and hasSetTextAction()).performTextInput(user + "123")
    submit("Přihlásit se")
    // The welcome text disappearing marks a finished sign-in.
    gone("Vítej v klubu Javor")
}

class LessonsDancerTest : AppTest() {
    @Test
    fun dancerSignsInPicksTrainerOrdersAndCancelsLesson() {
        try {
            // Admin approves sarka's trainer request in a separate session before the app looks at
            // the trainer list.
            callAs("admin", "PATCH", "/api/admin-users", """{"username":"sarka","trainerRequest":"approve"}""")
            shows("Lekce").performClick()
            shows("Externí trenér – Massimo Čurda")
            shows("Trenéři").performClick()
            shows("Pro objednání lekcí se přihlas.")
            // The clickable button, not the prompt text above it.
            compose.onNode(hasText("Přihlásit se") and hasClickAction()).performClick()
            signIn("tanecnice")
            shows("Šárka Horáková").performClick()
            seen("Žádné volné termíny.")
            val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app", Context.MODE_PRIVATE)
            // The picked trainer is remembered under lessons.trainer.
            assertEquals("sarka", prefs.getString("lessons.trainer", null))
            shows("Kalendář").performClick()
            shows("Lekce").performClick()
            // After switching tabs and back the same trainer is still selected.
            seen("Žádné volné termíny.")
            seen("Jiří Čermák").performClick()
            // Tomorrow's 14:00 and 15:30 lessons are taken, so its first free day card starts at 14:45.
            press("14:45–15:30", "Nejbližší volný den")
            shows("Lekce platí, až ji trenér potvrdí.")
            field("Poznámka", "Jive")
            submit("Objednat lekci")
            seen("Žádost je odeslaná. Lekce platí, až ji trenér potvrdí.")
            val lesson = stub("lessons").single { it.text("requesterUsername") == "tanecnice" && it.text("start") == "14:45" }
            // The request is stored for tomorrow as pending, for trainer trener, with the note.
            assertEquals(listOf(day(1), "pending", "trener", "Jive"), listOf("date", "status", "trainer", "note").map(lesson::text))
            press("Zrušit lekci", "Jive")
            // The dialog's confirm button, since the card's button carries the same text.
            compose.onNode(hasText("Zrušit lekci") and hasAnyAncestor(isDialog())).performClick()
            seen("Lekce je zrušená.")
            assertEquals("cancelled", stub("lessons").single { it.text("id") == lesson.text("id") }.text("status"))
            shows("Externí trenér").performClick()
            // Returns to the external-trainer section and its schedule.
            shows("Externí trenér – Massimo Čurda")
        } finally {
            // Reset so later tests open lessons at the default section.
            AppNavigation.lessonsSection = null
        }
    }
}

class LessonsTrainerTest : AppTest("trener") {
    @Test
    fun trainerConfirmsDeclinesAndCancels() {
        // Adds tomorrow's 16:15 request as the dancer, making up the two requests listed with the
        // seeded one.
        callAs("tanecnice", "POST", "/api/lessons/trener", """{"date":"${day(1)}","start":"16:15","end":"17:00"}""")
        shows("Lekce").performClick()
        seen("Žádosti (2)")
        press("Potvrdit", "Martin Novák")
        seen("Lekce je potvrzená.")
        press("Odmítnout", "Tereza Dvořáková")
        seen("Žádost je odmítnutá.")
        press("Zrušit lekci", "14:00–14:45")
        compose.onNode(hasText("Zrušit lekci") and hasAnyAncestor(isDialog())).performClick()
        seen("Lekce je zrušená.")
        // Guest lessons are left out; the rest, keyed by start, show each action's outcome: 14:00
        // cancelled, 15:30 confirmed, 16:15 declined.
        val status = stub("lessons").filter { it.text("guest") == null }.associate { it.text("start") to it.text("status") }
        assertEquals(mapOf("14:00" to "cancelled", "15:30" to "confirmed", "16:15" to "declined"), status)
        // The newly confirmed lesson now offers cancellation.
        card("Zrušit lekci", "Martin Novák").assertExists()
    }

    @Test
    fun trainerWritesGuestLessonEndingAfterStart() {
        shows("Lekce").performClick()
        seen("Zapsat lekci pro hosta").performClick()
        shows("Pro hosta bez účtu")
        field("Jméno hosta", "Eva Malá")
        field("Od", "18:00")
        field("Do", "17:30")
        submit("Zapsat lekci")
        shows("Konec musí být později než začátek.")
        // An end before the start is refused and nothing is stored.
        assertTrue(stub("lessons").none { it.text("guest") == "Eva Malá" })
        field("Do", "18:45")
        submit("Zapsat lekci")
        seen("Lekce je zapsaná.")
        val lesson = stub("lessons").single { it.text("guest") == "Eva Malá" }
        // A guest lesson the trainer writes is confirmed at once.
        assertEquals(listOf("18:00", "18:45", "confirmed"), listOf("start", "end", "status").map(lesson::text))
        card("Zrušit lekci", "Eva Malá").assertExists()
    }

    @Test
    fun trainerAddsAndDeletesWindowsAndDancerSeesSlots() {
        // ISO weekday of the day after tomorrow, 1 for Monday to 7 for Sunday, indexing the Po–Ne
        // chips below.
        val weekday = LocalDate.now().plusDays(2).dayOfWeek.value
        shows("Lekce").performClick()
        seen("Přidat čas výuky").performClick()
        tapInList(listOf("Po", "Út", "St", "Čt", "Pá", "So", "Ne")[weekday - 1])
        field("Od", "07:00")
        field("Do", "09:00")
        // Picks a 60-minute lesson length.
        tapInList("60")
        // Limited validity; its default end is checked below as 90 days ahead in Prague time.
        tapInList("Jen do určitého dne")
        submit("Přidat")
        seen("Čas výuky je přidaný.")
        seen("Přidat čas výuky").performClick()
        tapInList("Jeden den")
        field("Den", day(2))
        field("Od", "20:00")
        field("Do", "21:00")
        submit("Přidat")
        seen(dayTitleCapital(day(2)) + " 20:00–21:00")
        // Only windows the app created carry createdAt, which separates them from the seeded ones.
        val added = stub("windows").filter { it.text("createdAt") != null }.associateBy { it.text("start") }
        val until = LocalDate.now(ZoneId.of("Europe/Prague")).plusDays(90).toString()
        // The weekly window stores the weekday as text and no date; validUntil lands 90 days
        // ahead.
        assertEquals(listOf("$weekday", null, "60", until), listOf("weekday", "date", "lessonMinutes", "validUntil").map(added["07:00"]!!::text))
        // The one-day window stores its date, no weekday, and a 45-minute lesson length.
        assertEquals(listOf(null, day(2), "45"), listOf("weekday", "date", "lessonMinutes").map(added["20:00"]!!::text))
        press("Smazat", dayTitleCapital(day(2)) + " 20:00–21:00")
        compose.onNode(hasText("Smazat") and hasAnyAncestor(isDialog())).performClick()
        seen("Čas výuky je smazaný. Objednané a potvrzené lekce zůstávají.")
        // Only the weekly window remains after the delete.
        assertEquals(listOf("07:00"), stub("windows").filter { it.text("createdAt") != null }.map { it.text("start") })
        shows("Účet").performClick()
        seen("Odhlásit se").performClick()
        shows("Odhlásit se?")
        compose.onNode(hasText("Odhlásit se") and hasAnyAncestor(isDialog())).performClick()
        seen("Přihlásit se").performClick()
        // Signs out as trainer and back in as the dancer to see the slots from the other side.
        signIn("tanecnice")
        shows("Lekce").performClick()
        // The 07:00–09:00 window in 60-minute lessons offers 07:00–08:00 on that day.
        card("07:00–08:00", dayTitleCapital(day(2))).assertExists()
        // The deleted one-day window offers no slot.
        assertTrue(compose.onAllNodesWithText("20:00–21:00").fetchSemanticsNodes().isEmpty())
    }
}
