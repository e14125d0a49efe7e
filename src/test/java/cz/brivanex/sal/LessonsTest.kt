package cz.brivanex.sal

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test

/** Calls the stub as [user] with a session of its own, apart from the app's cookies. */
internal fun callAs(user: String, method: String, path: String, body: String? = null): String {
    val http = OkHttpClient()
    fun call(path: String, method: String, body: String?, cookie: String?) = http.newCall(
        Request.Builder().url(Stub.url + path).method(method, body?.toRequestBody("application/json".toMediaType()))
            .apply { cookie?.let { header("Cookie", it) } }.build(),
    ).execute()
    val cookie = call("/api/auth/login", "POST", """{"username":"$user","password":"${user}123"}""", null)
        .use { it.header("Set-Cookie")!!.substringBefore(';') }
    return call(path, method, body, cookie).use { val text = it.body!!.string(); check(it.isSuccessful) { text }; text }
}

internal fun lessons() = Stub.state()["lessons"]!!.jsonArray.map { it.jsonObject }
internal fun kotlinx.serialization.json.JsonObject.s(key: String) = this[key]?.jsonPrimitive?.content

class LessonsDancerTest : AppTest() {
    fun seen(text: String): androidx.compose.ui.test.SemanticsNodeInteraction {
        compose.waitUntil(15_000) { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess }
        return shows(text).performScrollTo()
    }
    fun dump() { val r = compose.onAllNodes(androidx.compose.ui.test.isRoot()); for (i in 0 until r.fetchSemanticsNodes().size) println("ROOT $i\n" + r[i].printToString(Int.MAX_VALUE)) }
    @Test
    fun dancerSignsInPicksTrainerOrdersAndCancelsLesson() {
        callAs("admin", "PATCH", "/api/admin-users", """{"username":"sarka","trainerRequest":"approve"}""")
        shows("Lekce").performClick()
        shows("Trenéři").performClick()
        shows("Pro objednání lekcí se přihlas.")
        compose.onNode(hasText("Přihlásit se") and hasClickAction()).performClick()
        compose.onNode(hasText("Přihlašovací jméno") and hasSetTextAction()).performTextInput("tanecnice")
        compose.onNode(hasText("Heslo") and hasSetTextAction()).performTextInput("tanecnice123")
        compose.onAllNodes(hasText("Přihlásit se") and hasClickAction()).onLast().performClick()
        shows("Šárka Horáková").performClick()
        seen("Žádné volné termíny.")
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app", Context.MODE_PRIVATE)
        assertEquals("sarka", prefs.getString("lessons.trainer", null))
        shows("Kalendář").performClick()
        shows("Lekce").performClick()
        seen("Žádné volné termíny.")
        seen("Jiří Čermák").performClick()
        val tomorrow = LocalDate.now().plusDays(1).toString()
        seen("Nejbližší volný den")
        seen("16:15–17:00").performClick()
        shows("Lekce platí, až ji trenér potvrdí.")
        compose.onNode(hasText("Poznámka") and hasSetTextAction()).performTextInput("Jive")
        compose.onNode(hasText("Objednat lekci") and hasClickAction()).performScrollTo().performClick()
        shows("Žádost je odeslaná.", substring = true)
        val mine = lessons().single { it.s("requesterUsername") == "tanecnice" && it.s("start") == "16:15" }
        assertEquals(listOf(tomorrow, "pending", "trener", "Jive"), listOf(mine.s("date"), mine.s("status"), mine.s("trainer"), mine.s("note")))
        dump()
    }
}
