/*
 * UI tests for the external trainer's schedule as the user "tanecnice", run against the stub
 * server. They cover which rows are marked as hers, linking and renaming her schedule name,
 * sending a move request, and the screen for an unpublished schedule. Each test opens the screen
 * through openSchedule and then checks both the texts shown and the records the stub stores.
 */
package cz.brivanex.sal

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// Tall, so the whole schedule stays composed.
@Config(qualifiers = "w400dp-h2400dp")
class ScheduleTest : AppTest("tanecnice") {
    /**
     * Waits until exactly [count] rows carry the "Ty" mark.
     */
    private fun marked(count: Int) = waitFor { compose.onAllNodesWithText("Ty").fetchSemanticsNodes().size == count }
    /**
     * Reads the schedule name the stub has stored for this user.
     */
    private fun scheduleName() = stub("users").first { it.text("username") == "tanecnice" }.text("scheduleName")

    private fun openSchedule() {
        tap("Lekce")
        tap("Externí trenér")
    }

    @After
    fun section() {
        // AppNavigation.lessonsSection is global state, so clearing it stops the next test from
        // starting inside this section.
        AppNavigation.lessonsSection = null
        settle()
    }

    @Test
    fun scheduleMarksOwnRowsLinksTheNameAndSendsARequest() {
        // The day of the schedule rows, nine days from today. The move request later must carry
        // this date.
        val day = Dates.addDays(9, Dates.todayKey())
        openSchedule()
        shows(dayTitleCapital(day))
        shows("Oběd")
        shows("Seminář LAT")
        // The partner's rows ("Novák") are hers by the stub's mine keys.
        marked(2)

        // The app suggests a schedule name for the user. Accepting it must store that name in the
        // stub.
        shows("Tohle jsi ty?")
        shows("Dvořáková")
        tap("Ano, to jsem já")
        waitFor { scheduleName() == "Dvořáková" }
        shows("Propojeno, v rozpisu jsi „Dvořáková“.")
        tap("Jméno v rozpisu: Dvořáková · změnit")
        gone("Tohle jsi ty?")

        field("Jméno v rozpisu").performTextReplacement("Kučera")
        tap("Uložit")
        waitFor { scheduleName() == "Kučera" }
        shows("Jméno v rozpisu: Kučera · změnit")
        // After the rename to Kučera, three rows count as hers.
        marked(3)

        // Opens the menu of the first marked row. The request checked below expects that row's
        // start to be 10:00.
        compose.onAllNodesWithContentDescription("Zrušit nebo přesunout")[0].performClick()
        tap("Přesunout")
        field("Kdy by ti to šlo").performTextInput("po 16:00")
        tap("Odeslat žádost")
        waitFor { stub("scheduleRequests").any { it.text("createdBy") == "tanecnice" } }
        val request = stub("scheduleRequests").first()
        assertTrue(request.toString(), request.text("kind") == "move" && request.text("date") == day &&
            request.text("start") == "10:00" && request.text("preferred") == "po 16:00")
        shows("Žádost je odeslaná.")
    }

    @Test
    fun unpublishedScheduleShowsOnlyItsNote() {
        openSchedule()
        shows("Moje lekce")
        // The finally block publishes the schedule again, so the stub's state does not leak into
        // other tests.
        try {
            callAs("admin", "PUT", "/api/rozpis", """{"published":false}""")
            // A pull on the list reloads the schedule after the server-side change.
            compose.onAllNodes(hasScrollToIndexAction()).onFirst().performTouchInput { swipeDown() }
            shows("Rozpis zatím není zveřejněný.")
            gone("Moje lekce")
            gone("Oběd")
        } finally {
            callAs("admin", "PUT", "/api/rozpis", """{"published":true}""")
        }
    }
}
