/*
 * Launches MainActivity with a url extra and checks which bottom tab ends up selected, both at
 * launch and when later intents reach the running activity through onNewIntent. With an empty
 * compose rule and ActivityScenario instead of the AppTest base, the test starts the stub,
 * initialises Api, clears cookies and sets touch mode itself, and resets the lessons section
 * afterwards.
 */
package cz.brivanex.sal

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun link(url: String) = Intent(context, MainActivity::class.java).putExtra("url", url)

    /**
     * Waits up to 15 seconds for the tab labelled tab to be selected; isSelectable keeps other
     * nodes with the same text from matching.
     */
    private fun opened(tab: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(tab) and isSelectable() and isSelected()).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Substring match, so a phrase inside a longer text is enough.
     */
    private fun showing(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun urlOpensItsTabAtLaunchAndInTheRunningApp() {
        resumeComposeDispatch()
        Stub.start(javaClass.name)
        // As on a phone; see ShellTest.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        Api.init(context)
        // Cleared so no session from an earlier test carries into this launch.
        Api.clearCookies()
        try {
            ActivityScenario.launch<MainActivity>(link("/rozpis")).use { scenario ->
                opened("Lekce")
                showing("tvoje lekce se tu ukážou samy")
                fun arrives(url: String) = scenario.onActivity {
                    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link(url))
                }
                // Checked by content rather than by tab, since the lessons tab is already
                // selected.
                arrives("/lekce")
                showing("Pro objednání lekcí se přihlas.")
                arrives("/info")
                opened("Info")
                arrives("/profil")
                opened("Účet")
                // A path without a leading slash changes nothing: the account tab stays selected
                // once the app is idle.
                arrives("info")
                compose.waitForIdle()
                opened("Účet")
                // An unknown path falls back to the calendar tab.
                arrives("/jinam")
                opened("Kalendář")
            }
        } finally {
            // The section picked by the links is reset so later tests start from the default.
            AppNavigation.lessonsSection = null
            settle()
        }
    }
}
