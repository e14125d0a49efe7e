/*
 * Runs the Info tab end to end against the stub. InfoTest, as admin, covers the overview, the
 * unread badge and the announcement editor; InfoVisitorTest covers the public view and the news
 * push card. InfoJobs adds push, which reads the stub's recorded push state. The admin tests
 * compare the screen with the stub's announcements and rebuild the list order themselves, so edit
 * and delete buttons can be picked by index.
 */
package cz.brivanex.sal

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.LinkAnnotation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Info tab's own steps, shared by the signed-in and the visitor's tests. */
abstract class InfoJobs(user: String?) : AppTest(user) {
    /**
     * Reads one list, such as outbox or registrations, from the stub's push state; the !! fail the
     * test if either level is missing.
     */
    fun push(list: String) = Stub.state()["push"]!!.jsonObject[list]!!.jsonArray.map { it.jsonObject }
}

// Tall, so the whole Info list stays composed.
@Config(qualifiers = "w400dp-h1800dp")
class InfoTest : InfoJobs("admin") {
    /**
     * The bottom tab labelled Info; isSelectable keeps other Info texts out.
     */
    private val infoTab get() = compose.onNode(hasText("Info") and isSelectable())
    /**
     * Removing the label from the tab's texts leaves only the badge, such as [9+], or an empty
     * list.
     */
    private fun badge() = infoTab.fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text } - "Info"
    /**
     * Keyed by title, so with duplicate titles the last one wins.
     */
    private fun announcements() = stub("announcements").associateBy { it.text("title") }
    /**
     * Top edge in root coordinates, used to compare vertical order.
     */
    private fun top(text: String) = shows(text).fetchSemanticsNode().boundsInRoot.top

    /** Where the app lists [title]: pinned first, then newest, as the stub orders them. */
    private fun place(title: String) = stub("announcements")
        .sortedWith(compareByDescending<JsonObject> { it.text("pinned") }.thenByDescending { it.text("createdAt") })
        .indexOfFirst { it.text("title") == title }

    /** The announcement ids the stub sent a push for. */
    private fun pushed() = push("outbox").map { it.text("tag") }

    @Test
    fun overviewShowsScheduleTodayUpcomingAndAnnouncements() {
        val today = Dates.todayKey()
        tap("Info")
        shows("Externí trenér – Massimo Čurda")
        shows("Dnes v sále")
        // The upcoming event is the stub's one 20 to 22 days ahead, in the form range gives it.
        shows("Soustředění · ${range(Dates.addDays(20, today), Dates.addDays(22, today))}")
        val order = listOf("Je tu rozpis externího trenéra", "Členské příspěvky na pololetí", "Prázdniny bez tréninků").map(::top)
        // The cards must already stand top to bottom in this order.
        assertEquals(order.sorted(), order)
        shows("Připnuté", substring = true)
        shows("Jen pro přihlášené", substring = true)
        // The Text semantics hold several strings; the one containing the address is the body to
        // inspect.
        val body = shows("club.example/prispevky", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text]
            .first { "prispevky" in it.text }
        assertEquals(listOf("https://club.example/prispevky"),
            body.getLinkAnnotations(0, body.length).map { (it.item as LinkAnnotation.Url).url })
        try {
            tap("Otevřít rozpis")
            shows("Moje lekce")
        } finally {
            // Reset in finally, since the schedule button moves the app to the lessons section.
            AppNavigation.lessonsSection = null
            settle()
        }
    }

    @Test
    fun badgeCountsNewsUntilInfoIsOpenedAndStaysReadAfterRestart() {
        // Ten announcements posted straight through the API; the recreate then loads them as new.
        runBlocking { repeat(10) { Api.raw("POST", "/api/info", mapOf("title" to "Zpráva $it", "body" to "")) } }
        compose.activityRule.scenario.recreate()
        // More than nine unread show as 9+.
        waitFor { badge() == listOf("9+") }
        tap("Info")
        waitFor { badge().isEmpty() }
        val prefs = compose.activity.getSharedPreferences("app", Context.MODE_PRIVATE)
        // Opening Info stores the newest createdAt as the seen time.
        assertEquals(stub("announcements").maxOf { it.text("createdAt")!! }, prefs.getString("info.seen", null))
        tap("Kalendář")
        compose.activityRule.scenario.recreate()
        shows("Kalendář")
        compose.waitForIdle()
        // After another restart on the calendar tab, no badge returns.
        assertEquals(emptyList<String>(), badge())
    }

    @Test
    fun editorCreatesEditsAndDeletesAnnouncements() {
        tap("Info")
        // The add button shows once the overview allows editing.
        waitFor { compose.onAllNodesWithContentDescription("Nové oznámení").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Nové oznámení").performClick()
        // Publishing stays disabled until a title is entered.
        shows("Zveřejnit a upozornit").assertIsNotEnabled()
        field("Nadpis").performTextInput("Nové parkety")
        field("Text").performTextInput("Od pondělí.")
        // Sál picks the kind, which the stub stores as hall.
        tap("Sál")
        tap("Zveřejnit a upozornit")
        waitFor { "Nové parkety" in announcements() }
        val created = announcements()["Nové parkety"]!!
        assertEquals("hall", created.text("kind"))
        // Publishing with notification queues a push tagged with the new id.
        assertTrue(created.text("id") in pushed())
        shows("Zveřejněno", substring = true)

        compose.onNodeWithContentDescription("Nové oznámení").performClick()
        field("Nadpis").performTextInput("Bez upozornění")
        // The form's last toggle turns the notification off, so the button reads Zveřejnit and no
        // push is queued.
        compose.onAllNodes(isToggleable()).onLast().performClick()
        tap("Zveřejnit")
        waitFor { "Bez upozornění" in announcements() }
        assertTrue(announcements()["Bez upozornění"]!!.text("id") !in pushed())

        // The buttons follow list order, so the index from place selects this card's button.
        compose.onAllNodesWithContentDescription("Upravit oznámení")[place("Nové parkety")].performClick()
        field("Nadpis").performTextReplacement("Nové parkety v sále")
        tap("Uložit")
        waitFor { "Nové parkety v sále" in announcements() }
        val edited = announcements()["Nové parkety v sále"]!!
        // Changing the title keeps the body and kind.
        assertEquals(listOf("Od pondělí.", "hall"), listOf(edited.text("body"), edited.text("kind")))
        shows("Nové parkety v sále")

        compose.onAllNodesWithContentDescription("Smazat oznámení")[place("Nové parkety v sále")].performClick()
        shows("Smazat oznámení?")
        tap("Smazat")
        waitFor { "Nové parkety v sále" !in announcements() }
        shows("Oznámení je smazané.")
        gone("Nové parkety v sále")

        // Someone else deleted it meanwhile.
        compose.onAllNodesWithContentDescription("Smazat oznámení")[place("Bez upozornění")].performClick()
        // Deleted through the API after the dialog opens, so confirming hits a missing id; the app
        // reports it not found and drops it from the list.
        runBlocking { Api.raw("DELETE", "/api/info/${announcements()["Bez upozornění"]!!.text("id")}") }
        tap("Smazat")
        shows("Oznámení nenalezeno.")
        gone("Bez upozornění")
    }
}

@Config(qualifiers = "w400dp-h1800dp")
class InfoVisitorTest : InfoJobs(null) {
    /**
     * The text doubles as the assertion message.
     */
    private fun none(text: String) = assertTrue(text, compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())
    private fun noControl(desc: String) = assertTrue(desc, compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isEmpty())

    @Test
    fun visitorSeesPublicNewsWithoutEditControls() {
        tap("Info")
        shows("Je tu rozpis externího trenéra")
        // An announcement marked for signed-in members stays hidden.
        none("Členské příspěvky na pololetí")
        noControl("Nové oznámení")
        noControl("Upravit oznámení")
        noControl("Smazat oznámení")
    }

    @Test
    fun newsPushCardTurnsTheNewsTopicOn() {
        // True once any stub registration lists the news topic.
        fun news() = push("registrations").any { reg -> reg["topics"]!!.jsonArray.any { it.jsonPrimitive.content == "news" } }
        // Granted up front, so enabling push meets no permission prompt.
        shadowOf(compose.activity.application).grantPermissions(POST_NOTIFICATIONS)
        try {
            tap("Info")
            tap("Zapnout oznámení")
            waitFor { news() }
            // The card's prompt disappears once the topic is on.
            gone("Chceš to vědět hned?")
        } finally {
            // Push waits for its token on the main thread, so it is turned off there, not blocking it.
            MainScope().launch { Push.set(PushTopic.news, false) }
            // Waits until the registration drops news, then clears Push.message before settling.
            waitFor { !news() }
            Push.message = null
            settle()
        }
    }
}
