package cz.brivanex.sal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Robolectric clears the main looper between tests. A dispatch that Compose's UI dispatcher had just
 *  posted there goes with it, and the dispatcher, still marked as scheduled, never posts again, so no
 *  later test gets idle: post its callback anew. */
fun resumeComposeDispatch() {
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main)
    Handler(Looper.getMainLooper()).post(callback as Runnable)
    main.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
}

/** Lets Compose apply snapshot writes made outside the UI now. Its apply message would otherwise be
 *  dropped with the main looper's queue between tests, and no later test would get idle. */
fun settle() = shadowOf(Looper.getMainLooper()).idle()

/** A list in the stub server's state, to check what a job changed. */
fun stub(key: String) = Stub.state()[key]!!.jsonArray.map { it.jsonObject }

fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull

/** Each test starts the app from MainActivity against the test class's stub server, signed in as
 *  [user] (password: the user name + "123") when one is given. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(private val user: String? = null) {
    // A failed test may leave the stub half changed; the next test, or its rerun, gets a fresh one.
    @get:Rule(order = -1)
    val freshStubAfterAFailure = object : TestWatcher() {
        override fun failed(e: Throwable, description: Description) = Stub.stop()
    }

    @get:Rule(order = 0)
    val server = object : ExternalResource() {
        override fun before() {
            resumeComposeDispatch()
            Stub.start(this@AppTest.javaClass.name)
            Api.init(ApplicationProvider.getApplicationContext<Context>())
            Api.clearCookies()
            AppNavigation.signingIn = false
            user?.let { runBlocking { Api.raw("POST", "/api/auth/login", mapOf("username" to it, "password" to it + "123")) } }
        }

        // Runs what the closed activity left on the main looper; Robolectric would drop it, and with
        // it Compose's pending dispatch, so no later test would get idle.
        override fun after() = settle()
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

    fun tap(text: String) = shows(text).performClick()

    open fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /** Waits for [check], letting the main looper run meanwhile. */
    fun waitFor(check: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); check() }

    fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }
}
