/*
 * Drives the calendar tab through Compose UI tests against the stub server, as an admin in
 * CalendarTest and as a signed-out visitor in CalendarVisitorTest. Expected titles and texts come
 * from a freshly loaded HallModel or straight from the stub's JSON through stubBooking, so the
 * assertions follow whatever the stub serves on the day the test runs. Each admin test acts
 * through the UI first. It then reads the stub's stored records to confirm that the change reached
 * the server, not only the screen.
 */
package cz.brivanex.sal

import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The hall as the stub serves it now, to compute what the screen should show. */
private fun hall() = HallModel().also { runBlocking { it.load() } }

/**
 * Matches the title exactly and returns the first hit, or null when none matches; the add test
 * relies on that null to prove a refused booking was never stored.
 */
private fun stubBooking(title: String): JsonObject? =
    stub("bookings").firstOrNull { it["title"]?.jsonPrimitive?.content == title }

/**
 * Checks at once, with no waiting, that no node carries exactly this text.
 */
private fun AppTest.none(text: String) = assertTrue(compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

/**
 * Clicks the single node with this content description; onNodeWithContentDescription fails when
 * none or several match.
 */
private fun AppTest.click(desc: String) = compose.onNodeWithContentDescription(desc).performClick()

// A tall screen keeps the whole calendar list composed.
@Config(qualifiers = "w400dp-h1800dp")
class CalendarTest : AppTest("admin") {
    // Captured once per test instance; every week, day and month title below is computed relative
    // to this key.
    private val today = Dates.todayKey()

    @Test
    fun hallStatusAndCleanup() {
        // The expected card comes from the model's current view of the stub, so the test holds at
        // any time of day it runs.
        val status = hall().status()
        shows(status.title)
        // The card offers the cleanup only while nothing runs in open hours; else the booking does.
        if (status.cleanupBooking == null) shows("Seminář STT").performClick()
        // The cleanup button is reached either straight on the card or inside the booking opened
        // just above.
        shows("Uklidil jsem sál").performClick()
        // Waits up to 15 seconds until the stored booking gains a non-null cleanedAt, which proves
        // the click reached the server; the !! fail the test if the booking or the field is
        // absent.
        compose.waitUntil(15_000) { stubBooking("Seminář STT")!!["cleanedAt"]!!.jsonPrimitive.contentOrNull != null }
        shows("Díky! Sál je označen jako uklizený.")
        gone("Čeká na úklid")
        // The title is recomputed after the cleanup, because a booking marked cleaned changes the
        // status the model reports.
        shows(hall().status().title)
    }

    @Test
    fun calendarCardStepsSwipesPicksAndKeepsMode() {
        // A cell is the clickable node holding both the short weekday and the day number, so a day
        // number that also appears elsewhere on screen does not match.
        fun cell(day: String) = compose.onNode(
            hasText(Dates.shortWeekday(day)) and hasText(Dates.dayNumber(day)) and hasClickAction())
        shows(weekTitle(today))
        click("Další týden")
        shows(weekTitle(Dates.addDays(7, today)))
        // Stepping the week also selects the same weekday a week ahead, so the day title moves to
        // +7 days as well.
        shows(dayTitleCapital(Dates.addDays(7, today)))
        // Swiping left on a cell steps one more week, from +7 to +14 days.
        cell(Dates.addDays(7, today)).performTouchInput { swipeLeft() }
        shows(weekTitle(Dates.addDays(14, today)))
        // Dnes only shows away from today's week; tapping it returns there and hides the button
        // again.
        shows("Dnes").performClick()
        shows(weekTitle(today))
        gone("Dnes")
        // Any other day of the current week, so the selection visibly changes without leaving the
        // week.
        val other = Dates.week(today).first { it != today }
        cell(other).performClick()
        shows(dayTitleCapital(other))
        // first() throws if the model lists no booking that day, so the stub must hold one on
        // every day of this week.
        shows(hall().bookings(other).first().title)
        shows("Měsíc").performClick()
        shows(Dates.monthTitle(other))
        click("Další měsíc")
        shows(Dates.monthTitle(Dates.addMonths(1, other)))
        val prefs = compose.activity.getSharedPreferences("app", Context.MODE_PRIVATE)
        // The chosen mode is persisted under calendar.mode in the app preferences.
        assertEquals("month", prefs.getString("calendar.mode", null))
        // After recreation month mode survives, but the shown month starts again from today's.
        compose.activityRule.scenario.recreate()
        shows(Dates.monthTitle(today))
        compose.onNodeWithContentDescription("Předchozí měsíc").assertExists()
        none(weekTitle(today))
    }

    @Test
    fun bookingRenamedMovedAndDeleted() {
        // The id is taken before editing, because the title changes and the record is then found
        // by id.
        val id = stubBooking("Seminář LAT")!!["id"]!!.jsonPrimitive.content
        // Stepping two days reaches the day the stub places this seminar on.
        repeat(2) { click("Další den") }
        shows(dayTitleCapital(Dates.addDays(2, today)))
        shows("Seminář LAT").performClick()
        compose.onNodeWithText("Název").performTextReplacement("Seminář latina")
        compose.onNodeWithText("Od").performTextReplacement("10:00")
        compose.onNodeWithText("Do").performTextReplacement("12:00")
        shows("Uložit změny").performClick()
        shows("Změny jsou uložené.")
        val moved = stub("bookings").first { it["id"]!!.jsonPrimitive.content == id }
        // Title, start and end are all read back from the same record, proving it was edited in
        // place rather than re-created.
        assertEquals(listOf("Seminář latina", "10:00", "12:00"),
            listOf("title", "start", "end").map { moved[it]!!.jsonPrimitive.content })
        shows("Seminář latina").performClick()
        shows("Smazat akci").performClick()
        shows("Smazat akci?")
        // onNodeWithText matches exactly by default, so this finds the dialog's Smazat and not the
        // Smazat akci button.
        compose.onNodeWithText("Smazat").performClick()
        shows("Akce je smazaná.")
        gone("Seminář latina")
        // The record with the remembered id must be gone from the stub, not only from the screen.
        assertTrue(stub("bookings").none { it["id"]!!.jsonPrimitive.content == id })
    }

    @Test
    fun cancelledTrainingReinstated() {
        // first() throws without a cancellation dated today, so the stub must supply one.
        val cancelled = hall().cancellations.first { it.date == today }
        shows("Zrušeno")
        shows(cancelled.title).performClick()
        shows("Vrátit trénink?")
        compose.onNodeWithText("Vrátit").performClick()
        shows("Trénink je zpět v kalendáři.")
        gone("Zrušeno")
        // Reinstating removes the cancellation record from the stub.
        assertTrue(stub("cancellations").none { it["id"]!!.jsonPrimitive.content == cancelled.id })
    }

    @Test
    fun eventAddedFromHeaderAndClashRefusedFromFreeWindow() {
        val day = Dates.addDays(1, today)
        // hasText does not match content descriptions, so this selects the form's submit button,
        // not the header icon clicked by description.
        val add = hasText("Přidat akci") and hasClickAction()
        // The title is typed into an empty field, while the times are replaced whatever the form
        // prefills.
        fun fill(name: String) {
            compose.onNodeWithText("Název").performTextInput(name)
            compose.onNodeWithText("Od").performTextReplacement("14:00")
            compose.onNodeWithText("Do").performTextReplacement("15:00")
            compose.onNode(add).performClick()
        }
        click("Další den")
        shows(dayTitleCapital(day))
        click("Přidat akci")
        // Submit stays disabled until a title is entered.
        compose.onNode(add).assertIsNotEnabled()
        fill("Workshop")
        // The form has closed once no submit button remains, which marks a successful save.
        compose.waitUntil(15_000) { compose.onAllNodes(add).fetchSemanticsNodes().isEmpty() }
        shows("Workshop")
        val added = stubBooking("Workshop")!!
        // The stored record keeps the viewed day, the times and the signed-in user as createdBy.
        assertEquals(listOf(day, "14:00", "15:00", "admin"),
            listOf("date", "start", "end", "createdBy").map { added[it]!!.jsonPrimitive.content })
        // Opening the day's first free window starts another form; the same 14:00–15:00 then
        // clashes with Workshop.
        compose.onAllNodesWithText("Volno")[0].performClick()
        fill("Workshop 2")
        shows("V tu dobu už je v sále akce „Workshop“ (14:00–15:00).")
        // The refused booking never reaches the stub.
        assertEquals(null, stubBooking("Workshop 2"))
    }
}

/**
 * The same tall screen, but with no user the tab runs as a signed-out visitor.
 */
@Config(qualifiers = "w400dp-h1800dp")
class CalendarVisitorTest : AppTest() {
    @Test
    fun visitorSeesNoEditControls() {
        // A visitor can still open a booking, but only as a read-only sheet closed with Zavřít.
        shows("Seminář STT").performClick()
        shows("Zavřít")
        for (text in listOf("Název", "Uložit změny", "Smazat akci", "Uklidil jsem sál")) none(text)
        // The header add icon is absent as well, checked by its content description.
        assertTrue(compose.onAllNodesWithContentDescription("Přidat akci").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Zavřít").performClick()
        gone("Zavřít")
        // Tapping a cancelled training must not offer to reinstate it.
        shows("Zrušeno").performClick()
        none("Vrátit trénink?")
    }
}
