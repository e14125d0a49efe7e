/*
 * Builds the info overview as one tour-targeted column of cards from an InfoOverview. The schedule
 * and today's hall cards open routes, upcoming events get cards with no action, and a fallback
 * card shows when there is nothing to list.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun InfoContentItem(overview: InfoOverview) {
    Column(
        modifier = Modifier.tourTarget(TourTarget.Info),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        overview.schedule?.let { s ->
            NowCard(
                icon = kindIcon("schedule"),
                title = s.title,
                detail = range(s.from, s.to),
                onClick = { AppNavigation.open("/rozpis") },
            )
        }

        if (overview.today.isNotEmpty()) {
            // Each entry is one line of start–end and title, with "Odpadá " in front when its kind
            // is "cancelled". For example, a cancelled 18:00–19:30 entry titled Yoga reads "Odpadá
            // 18:00–19:30 Yoga".
            NowCard(
                icon = kindIcon("hall"),
                title = "Dnes v sále",
                detail = overview.today.joinToString("\n") { (if (it.kind == "cancelled") "Odpadá " else "") + "${it.start}–${it.end} ${it.title}" },
                onClick = { AppNavigation.open("/") },
            )
        }

        // The label is Seminář for eventType "seminar" and Soustředění for every other type.
        overview.upcoming.forEach { e ->
            NowCard(
                icon = kindIcon("camp"),
                title = e.title,
                detail = "${if (e.eventType == "seminar") "Seminář" else "Soustředění"} · ${range(e.from, e.to)}",
                onClick = null,
            )
        }

        // The empty card appears only when all three sources above produced nothing.
        if (overview.schedule == null && overview.today.isEmpty() && overview.upcoming.isEmpty()) {
            EmptyCard(Icons.Rounded.CheckCircleOutline, "Dnes nic mimořádného", "Žádný externí trenér ani soustředění se teď nechystá.")
        }
    }
}
