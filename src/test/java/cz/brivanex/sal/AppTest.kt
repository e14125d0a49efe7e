package cz.brivanex.sal

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each test starts the app from MainActivity against the test class's stub server, signed in as
 *  [user] (password: the user name + "123") when one is given. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(private val user: String? = null) {
    @get:Rule(order = 0)
    val server = object : ExternalResource() {
        override fun before() {
            Stub.start(this@AppTest.javaClass.name)
            Api.init(ApplicationProvider.getApplicationContext<Context>())
            Api.clearCookies()
            AppNavigation.signingIn = false
            user?.let { runBlocking { Api.raw("POST", "/api/auth/login", mapOf("username" to it, "password" to it + "123")) } }
        }

        // Runs what the closed activity left on the main looper; Robolectric would drop it, and with
        // it Compose's pending dispatch, so no later test would get idle.
        override fun after() = shadowOf(Looper.getMainLooper()).idle()
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Waits until [text] shows, then returns its first node. */
    fun shows(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text, substring)[0]
    }

    fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }
}
