/*
 * Checks that the app starts on the "Kalendář" screen with the "Lekce", "Info" and "Účet" tabs and
 * no "Správa" node.
 */
package cz.brivanex.sal

import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startShowsCalendarWithTabs() {
        shows("Kalendář")
        for (tab in listOf("Lekce", "Info", "Účet")) shows(tab)
        assertTrue(compose.onAllNodesWithText("Správa").fetchSemanticsNodes().isEmpty())
    }
}
