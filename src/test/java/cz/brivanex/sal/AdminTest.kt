/*
 * Drives the admin tab as users with different rights, against the stub server. AdminJobs adds
 * finders that pick clickable or selectable nodes over plain text with the same label, day() for
 * ISO dates relative to today so created data lies today or later, and refresh(), a pull on the
 * first scrollable node. Most tests do a job in a sheet, wait for Stub.state() to hold it, then
 * check the page or the calendar after a reload. AdminManagerTest changes its own user's role over
 * the raw API and recreates the activity.
 */
package cz.brivanex.sal

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Helpers for driving the Správa tab; a tall screen keeps each page and sheet in view. */
@Config(qualifiers = "h1600dp")
abstract class AdminJobs(user: String) : AppTest(user) {
    /**
     * ISO text as LocalDate prints it, so day(7) is a week ahead and compares directly with the
     * stub's stored dates.
     */
    fun day(n: Long) = LocalDate.now().plusDays(n).toString()
    /**
     * Requires a click action, so a sheet title or page text with the same words is not hit.
     */
    fun button(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    /**
     * Selectable nodes are the pill choices in sheets.
     */
    fun pill(text: String) = compose.onNode(hasText(text) and isSelectable()).performClick()
    fun icon(description: String) = compose.onNodeWithContentDescription(description).performClick()
    fun open(link: String) { tap("Správa"); tap(link) }
    /**
     * Goes through the same dispatcher as the device back key.
     */
    fun systemBack() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Waits up to 15 s until no node shows the text; substring matches part of it.
     */
    fun none(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    /** Pulls the list down, as the user does to reload a tab. */
    fun refresh() = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]
        .performTouchInput { swipeDown() }

}

/**
 * The admin sees every link on the home page.
 */
class AdminTest : AdminJobs("admin") {
    @Test
    fun homeLinksOpenTheirPagesAndBackReturns() {
        tap("Správa")
        val links = listOf("Akce", "Pravidelné tréninky", "Prázdniny", "Rozpis", "Žádosti o zrušení a přesun", "Uživatelé", "Historie změn")
        // zip pairs AdminPage entries in declaration order with these labels, so both must keep
        // the same order; even steps use the back icon, odd ones the system back.
        AdminPage.entries.zip(links).forEachIndexed { i, (page, link) ->
            tap(link)
            shows(page.title)
            // The home subtitle is hidden while a page is open.
            none("Sál, rozpis a uživatelé")
            if (i % 2 == 0) icon("Zpět") else systemBack()
            shows("Sál, rozpis a uživatelé")
        }
    }

    @Test
    fun bookingsAddEventAndOpenItsDetail() {
        open("Akce")
        shows("Seminář LAT")
        icon("Přidat akci")
        field("Název").performTextInput("Workshop salsa")
        // Thirty days ahead keeps the event in the future.
        field("Den").performTextReplacement(day(30))
        field("Od").performTextReplacement("10:00")
        field("Do").performTextReplacement("11:00")
        button("Přidat akci")
        // The stub must hold the exact date and start written in the sheet.
        waitFor { stub("bookings").any { it.text("title") == "Workshop salsa" && it.text("date") == day(30) && it.text("start") == "10:00" } }
        // The sheet closes after saving.
        none("Přidat akci")
        tap("Workshop salsa")
        shows("Uložit změny")
    }

    @Test
    fun trainingsAddEditDeleteAndCalendarShowsThem() {
        // ISO weekday, 1 for Monday to 7 for Sunday; the pill below is picked by the first two
        // letters of its name.
        val weekday = LocalDate.now().dayOfWeek.value
        fun training(title: String) = stub("trainings").find { it.text("title") == title }
        open("Pravidelné tréninky")
        shows("Pondělí")
        icon("Přidat trénink")
        field("Název").performTextInput("Ranní step")
        pill(weekdayNames[weekday].take(2))
        field("Od").performTextReplacement("07:00")
        field("Do").performTextReplacement("07:45")
        button("Přidat trénink")
        waitFor { training("Ranní step")?.let { it["weekday"]!!.jsonPrimitive.int == weekday && it.text("end") == "07:45" } == true }
        none("Nový trénink")
        tap("Ranní step")
        field("Název").performTextReplacement("Ranní strečink")
        // Switches the training to a course with a set number of lessons.
        tap("Kurz na počet lekcí")
        button("Uložit")
        // No count or start date is entered, so the stub must get 10 lessons valid from today.
        waitFor { training("Ranní strečink")?.let { it.text("lessonCount") == "10" && it.text("validFrom") == day(0) } == true }
        none("Upravit trénink")
        tap("Kalendář")
        // The calendar may hold data from before the training existed; the pull reloads it.
        refresh()
        shows("Ranní strečink")
        open("Pravidelné tréninky")
        tap("Ranní strečink")
        button("Smazat trénink")
        // The second button confirms in the dialog.
        button("Smazat")
        waitFor { training("Ranní strečink") == null }
        none("Ranní strečink")
    }

    @Test
    fun holidaysAddAndCalendarSkipsTheirTrainings() {
        open("Prázdniny")
        shows("Prázdniny bez tréninků")
        icon("Přidat prázdniny")
        field("Název").performTextInput("Volno navíc")
        // Only the start is set, and the stub must store the same day as the end.
        field("Od").performTextReplacement(day(7))
        button("Přidat")
        waitFor { stub("holidays").any { it.text("label") == "Volno navíc" && it.text("start") == day(7) && it.text("end") == day(7) } }
        none("Nové prázdniny")
        shows("Volno navíc")
        tap("Kalendář")
        refresh()
        // Seven days ahead is today's weekday again, so the weekly training would fall on it.
        repeat(7) { icon("Další den") }
        shows(dayTitleCapital(day(7)))
        // The weekly Latino Ladies (today's weekday) was loaded for that day at start.
        none("Latino Ladies", substring = true)
    }

    @Test
    fun scheduleEditSaveAnnounceAndLessonsShowIt() {
        val date = LocalDate.now().plusDays(12)
        open("Rozpis")
        shows("Upravit")
        tap("Text rozpisu")
        // The first line is the date twelve days ahead as day and month; the second a time range
        // with names, which must end the saved body.
        field("Rozpis").performTextReplacement("${date.dayOfMonth}. ${date.monthValue}.\n10:00–10:45 Kos / Sýkorová")
        // Closes the text editor.
        button("Hotovo")
        field("Nadpis").performTextReplacement("Víkend s Massimem")
        button("Uložit rozpis")
        waitFor {
            Stub.state()["schedule"]!!.jsonObject.let { it.text("title") == "Víkend s Massimem" && it.text("body")!!.endsWith("Kos / Sýkorová") }
        }
        tap("Ukázat")
        shows("Kos / Sýkorová")
        button("Oznámit lidem v Info")
        button("Zveřejnit a upozornit")
        // The announcement body is the title plus a fixed line asking people to check their
        // lesson.
        waitFor { stub("announcements").any { it.text("body") == "Víkend s Massimem\nPodívej se, kdy máš lekci." } }
        none("Nové oznámení")
        try {
            tap("Lekce")
            pill("Externí trenér")
            refresh()
            shows("Víkend s Massimem")
        } finally {
            // Resets the global lessons section, so later tests start without it.
            AppNavigation.lessonsSection = null
        }
    }

    @Test
    fun requestsMarkDoneAndBackAndOpenWhatsApp() {
        fun status() = stub("scheduleRequests").single { it.text("id") == "z-1" }.text("status")
        open("Žádosti o zrušení a přesun")
        shows("Žádá: Eliška Černá")
        tap("WhatsApp")
        // The contact button opens a web link with the requester's number, caught as the next
        // started activity.
        assertEquals("https://wa.me/604555666", shadowOf(compose.activity).nextStartedActivity.dataString)
        button("Vyřízeno")
        waitFor { status() == "done" }
        // The default filter hides done requests; "Všechny" shows them again.
        shows("Žádné žádosti.")
        pill("Všechny")
        button("Vrátit")
        waitFor { status() == "pending" }
    }

    @Test
    fun usersSearchApproveCreateEditDelete() {
        fun user(name: String) = stub("users").find { it.text("username") == name }
        open("Uživatelé")
        shows("Žádosti o trenérský účet (1)")
        button("Schválit")
        // Approving the pending request makes that user a trainer.
        waitFor { user("sarka")?.text("role") == "trainer" }
        // Searching by part of an e-mail filters the list.
        field("Hledat").performTextInput("spravce@")
        shows("Jan Kříž")
        none("Petra Šimková")
        field("Hledat").performTextClearance()
        icon("Přidat uživatele")
        field("Přihlašovací jméno").performTextInput("hostka")
        field("Heslo (aspoň 8 znaků)").performTextInput("tajne1234")
        pill("Trenér")
        compose.onNode(hasText("Člen klubu", substring = true) and hasClickAction()).performClick()
        button("Vytvořit účet")
        waitFor { user("hostka")?.let { it.text("role") == "trainer" && it.text("clubMember") == "true" } == true }
        // Kept to check that the new password changes the hash.
        val hash = user("hostka")!!.text("hash")
        none("Nový uživatel")
        tap("hostka")
        // These steps set the manager role, the hall section to adding own events, and clear club
        // membership, as the wait below checks.
        pill("Správa sálu")
        tap("Kalendář sálu")
        tap("Přidává své")
        compose.onNode(hasText("Člen klubu", substring = true) and hasClickAction()).performClick()
        field("Nové heslo").performTextInput("jine12345")
        button("Uložit")
        waitFor {
            user("hostka")!!.let {
                it.text("role") == "manager" && it["permissions"]!!.jsonObject.text("hall") == "own" &&
                    it.text("clubMember") == "false" && it.text("hash") != hash
            }
        }
        none("Nové heslo")
        tap("hostka")
        button("Smazat účet")
        button("Smazat")
        waitFor { user("hostka") == null }
    }

    @Test
    fun historyUndoRemovesTheChangeFromCalendar() {
        open("Historie změn")
        shows("Seminář LAT")
        // The row's undo button first, then the one inside the confirmation dialog.
        compose.onNode(hasText("Vrátit") and hasAnySibling(hasText("Seminář LAT"))).performClick()
        compose.onNode(hasText("Vrátit") and hasAnyAncestor(isDialog())).performClick()
        waitFor { stub("bookings").none { it.text("title") == "Seminář LAT" } }
        // The undo is itself logged, newest first.
        assertEquals("booking.undo", stub("audit")[0].text("action"))
        shows("Změna je vrácená.")
        tap("Kalendář")
        refresh()
        // Two days ahead, where the calendar is checked, the undone event must be gone.
        repeat(2) { icon("Další den") }
        shows(dayTitleCapital(day(2)))
        none("Seminář LAT")
    }
}

class AdminManagerTest : AdminJobs("spravce") {
    @Test
    fun linksFollowRightsAndLostRightsFallBackToCalendar() {
        tap("Správa")
        // A manager sees every admin link except the users page.
        for (link in listOf("Akce", "Pravidelné tréninky", "Prázdniny", "Rozpis", "Žádosti o zrušení a přesun", "Historie změn")) shows(link)
        assertTrue(compose.onAllNodesWithText("Uživatelé").fetchSemanticsNodes().isEmpty())
        // Api's one cookie jar holds one session, so it signs in as admin, demotes this user to
        // viewer, then signs back in as this user with the new role.
        runBlocking {
            Api.raw("POST", "/api/auth/login", mapOf("username" to "admin", "password" to "admin123"))
            Api.raw("PATCH", "/api/admin-users", mapOf("username" to "spravce", "role" to "viewer"))
            Api.raw("POST", "/api/auth/login", mapOf("username" to "spravce", "password" to "spravce123"))
        }
        // Recreating the activity keeps its state, yet with admin rights gone the app must show
        // the hall calendar and hide the admin tab.
        compose.activityRule.scenario.recreate()
        shows("Rezervace sálu")
        tap("Účet")
        shows("Jan Kříž")
        assertTrue(compose.onAllNodesWithText("Správa").fetchSemanticsNodes().isEmpty())
    }
}
