/*
 * Tests InfoModel's unread count and seen marker, the withLinks annotator and
 * AnnouncementDraft.schedule. The loaded extension fills a model's private state by reflection, so
 * no server is needed. Each case sets the info.seen preference directly before building its model.
 * Starting the tour shows that unread and markSeen then stay inert.
 */
package cz.brivanex.sal

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.test.core.app.ApplicationProvider
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sets a model's privately set Compose state [name], as a load from the server would. */
@Suppress("UNCHECKED_CAST")
internal fun <M : Any, T> M.loaded(name: String, value: T): M = apply {
    (javaClass.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(this) as MutableState<T>).value = value
}

@RunWith(RobolectricTestRunner::class)
class InfoModelTest {
    @After
    fun after() = settle()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("app", 0)

    /**
     * Each announcement's id equals its createdAt, so a list can be built from timestamps alone.
     */
    private fun model(vararg createdAt: String) = InfoModel(context)
        .loaded("overview", InfoOverview(announcements = createdAt.map { Announcement(it, createdAt = it) }))

    /**
     * The ISO instant that many whole days before now.
     */
    private fun daysAgo(days: Long) = Instant.now().minusSeconds(days * 86_400).toString()

    @Test
    fun unreadCountsAnnouncementsNewerThanTheSeenOneExceptDuringTheTour() {
        assertEquals("without a seen time, the last week counts", 1, model(daysAgo(8), daysAgo(6)).unread)
        // commit writes synchronously, so the model built next reads the value at once.
        prefs.edit().putString("info.seen", "2025-03-10T10:00:00.000Z").commit()
        val info = model("2025-03-09T23:00:00.000Z", "2025-03-10T10:00:00.000Z", "2025-03-10T10:00:00.001Z", "2025-11-01T08:00:00.000Z")
        // A createdAt equal to the seen time does not count and one millisecond later does, so of
        // these four only the last two are unread.
        assertEquals(2, info.unread)
        Tour.start()
        try {
            assertEquals(0, info.unread)
        } finally {
            Tour.finish()
        }
    }

    @Test
    fun markSeenKeepsTheNewestAcrossRestartsNeverMovesBackAndNotDuringTheTour() {
        prefs.edit().putString("info.seen", "2025-03-01T00:00:00.000Z").commit()
        // The newest createdAt replaces the older stored time.
        model("2025-03-10T10:00:00.000Z", "2025-03-12T10:00:00.000Z").markSeen()
        assertEquals("2025-03-12T10:00:00.000Z", prefs.getString("info.seen", null))
        val restarted = model("2025-03-12T10:00:00.000Z", "2025-03-12T10:00:00.500Z")
        // A fresh model reads the stored marker, so only the item 500 ms newer is unread.
        assertEquals(1, restarted.unread)
        model("2025-03-11T10:00:00.000Z").markSeen()
        // A model whose newest item is older leaves the marker where it was.
        assertEquals("2025-03-12T10:00:00.000Z", prefs.getString("info.seen", null))
        Tour.start()
        try {
            restarted.markSeen()
        } finally {
            Tour.finish()
        }
        assertEquals("2025-03-12T10:00:00.000Z", prefs.getString("info.seen", null))
        // markSeen during the tour stored nothing, so the restarted model still has one unread.
        assertEquals(1, restarted.unread)
    }

    @Test
    fun linksAreFoundWithoutTrailingPunctuationAndTheTextStays() {
        val text = "Viz https://club.example/a, pak (http://x.cz/b?q=1). Konec: https://y.cz/c_d! a www.z.cz"
        val shown = withLinks(text, Color.Red)
        // The visible text is unchanged; only link annotations are added.
        assertEquals(text, shown.text)
        assertEquals(
            listOf("https://club.example/a", "http://x.cz/b?q=1", "https://y.cz/c_d"),
            shown.getLinkAnnotations(0, text.length).map { (it.item as LinkAnnotation.Url).url },
        )
        assertEquals(0, withLinks("Bez odkazu.", Color.Red).getLinkAnnotations(0, 11).size)
    }

    @Test
    fun scheduleDraftPutsTheTrimmedTitleBeforeTheReminder() {
        // Surrounding spaces are trimmed, the name becomes the body's first line, and a new draft
        // has a null id.
        val draft = AnnouncementDraft.schedule("  Massimo Čurda ")
        assertEquals(listOf("Je tu rozpis externího trenéra", "Massimo Čurda\nPodívej se, kdy máš lekci.", "schedule", null),
            listOf(draft.title, draft.body, draft.kind, draft.id))
        // A blank name leaves only the reminder in the body.
        assertEquals("Podívej se, kdy máš lekci.", AnnouncementDraft.schedule("  ").body)
    }
}
