package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Cross-tab navigation requests, so deep links can open a specific screen. */
object AppNavigation {
    /** A requested path, waiting for the root to route to it. */
    var pending by mutableStateOf<String?>(null)
        /**
         * Only open and done change it.
         */
        private set

    /** True while the sign-in screen is shown. */
    var signingIn by mutableStateOf(false)

    /** Which section the Lessons tab is showing. */
    var lessonsSection by mutableStateOf<LessonsSection?>(null)

    /**
     * The section is set before the path is published. Paths matching neither prefix leave the
     * section as it was.
     */
    fun open(path: String) {
        when {
            path.startsWith("/rozpis") -> lessonsSection = LessonsSection.Schedule
            path.startsWith("/lekce") -> lessonsSection = LessonsSection.Trainers
        }
        pending = path
    }

    /**
     * The root calls this after routing, so the same path isn't handled twice.
     */
    fun done() {
        pending = null
    }

    /** The section the Lessons tab shows for this session. Sessions that don't see lessons get the
     *  schedule; everyone else keeps the chosen section or defaults to Trainers when signed in. */
    fun lessonsSection(session: SessionModel): LessonsSection =
        if (!session.seesLessons) LessonsSection.Schedule
        else lessonsSection ?: if (session.isSignedIn) LessonsSection.Trainers else LessonsSection.Schedule
}

@Composable
fun LessonsSwitcher(session: SessionModel) {
    // Přepínač sekcí Lekcí (jen pokud session vidí lekce).
    if (!session.seesLessons) return
    Box(
        Modifier.fillMaxWidth().background(P.page).padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Pills are keyed by enum names, so valueOf in onSelect always maps the chosen key back to
        // its LessonsSection and never throws.
        ChoicePills(
            LessonsSection.entries.map { it.name to it.title },
            AppNavigation.lessonsSection(session).name,
            onSelect = { AppNavigation.lessonsSection = LessonsSection.valueOf(it) },
        )
    }
}
