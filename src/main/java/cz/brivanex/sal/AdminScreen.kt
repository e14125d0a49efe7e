/*
 * Hosts the admin tab. With no page chosen it shows link items filtered by the session's rights;
 * otherwise it renders the chosen page. The chosen page is kept with rememberSaveable so it
 * survives activity recreation. The system back button returns to the overview only while a page
 * is open.
 */
package cz.brivanex.sal

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

/** Záložka Správa: přehled odkazů podle práv a jejich stránky (null = přehled). */
@Composable
fun AdminScreen(session: SessionModel) {
    // One HallModel is remembered here and handed to the bookings page, so it lasts as long as
    // this screen stays composed.
    val hall = remember { HallModel() }
    val page = rememberSaveable { mutableStateOf<AdminPage?>(null) }
    val open: (AdminPage) -> Unit = { page.value = it }
    val back = { page.value = null }
    // The handler is enabled only while a page is open. On the overview, back goes to the next
    // handler out.
    BackHandler(page.value != null, back)
    when (page.value) {
        null -> ScreenScaffold({ BrandHeader("Správa", "Sál, rozpis a uživatelé") }) {
            if (session.canManageHall) item { AdminHomeLinksItem(open) }
            if (session.canEditSchedule) item { AdminHomeRosterItem(open) }
            // A single item covers either the user-management right or the stats right.
            if (session.canManageUsers || session.canSeeStats) item { AdminHomeItem(session, open) }
        }
        AdminPage.Bookings -> AdminBookingsPage(hall, session, back)
        AdminPage.Trainings -> AdminTrainingsPage(back)
        AdminPage.Holidays -> AdminHolidaysPage(back)
        AdminPage.Schedule -> AdminSchedulePage(back)
        AdminPage.Requests -> AdminRequestsPage(back)
        AdminPage.Users -> AdminUsersPage(back)
        AdminPage.History -> AdminHistoryPage(back)
    }
}
