package cz.brivanex.sal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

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
