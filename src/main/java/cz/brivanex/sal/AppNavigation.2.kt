package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LessonsSwitcher(session: SessionModel) {
    // Přepínač sekcí Lekcí (jen pokud session vidí lekce).
    if (!session.seesLessons) return
    Box(
        Modifier.fillMaxWidth().background(p.page).padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Pills are keyed by enum names, so valueOf in onSelect always maps the chosen key back to
        // its LessonsSection and never throws.
        ChoicePills(
            LessonsSection.entries.map { it.name to it.title },
            AppNavigation.lessonsSection(session).name,
            onSelect = { AppNavigation.setLessonsSection(LessonsSection.valueOf(it)) },
        )
    }
}
