/*
 * Builds the hall calendar tab: hall status, the week or month card, the selected day's program,
 * and a sign-in prompt for guests. The chosen day starts at today, and the week or month mode
 * comes from the app preferences. The list items set detail, cancelled or adding, which open the
 * booking detail sheet, a reinstate dialog or the add sheet outside the list.
 */
package cz.brivanex.sal

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/** Kalendář sálu: stav sálu, týden nebo měsíc a program vybraného dne. */
@Composable
fun CalendarScreen(hall: HallModel, session: SessionModel, openAccount: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered, so the preferences are looked up once while the screen stays composed.
    val prefs = remember { context.getSharedPreferences("app", Context.MODE_PRIVATE) }
    val day = remember { mutableStateOf(Dates.todayKey()) }
    // Week is the default when nothing is stored. Only the exact value month selects the month
    // view.
    val month = remember { mutableStateOf(prefs.getString("calendar.mode", "week") == "month") }
    val notice = remember { mutableStateOf<String?>(null) }
    val detail = remember { mutableStateOf<Booking?>(null) }
    val cancelled = remember { mutableStateOf<CancellationNotice?>(null) }
    val adding = remember { mutableStateOf(false) }

    ScreenScaffold(
        header = { BrandHeader("Kalendář", "Rezervace sálu") { CalendarHeaderActions(session, adding) } },
        onRefresh = { hall.load() },
    ) {
        notice.value?.let { item { NoticeBanner(it) } }
        hall.error?.let { item { ErrorBanner(it) } }
        // These two are called directly instead of inside item, so they add their own list items.
        HallStatusItem(hall, session, scope, notice)
        CalendarCardItem(hall, month, prefs, day)
        item { CalendarScreenItemContent(hall, day, session, detail, cancelled, adding) }
        if (!session.isSignedIn) {
            item {
                SignInPrompt(
                    icon = Icons.Rounded.CalendarMonth,
                    title = "Chceš přidat akci?",
                    body = "Po přihlášení můžeš rezervovat sál a potvrdit jeho úklid.",
                    onSignIn = openAccount,
                )
            }
        }
    }

    // The add sheet starts on the selected day rather than today.
    if (adding.value) AddBookingSheet(hall, day.value) { adding.value = false }
    detail.value?.let { booking ->
        BookingDetailSheet(hall, session, booking) { message ->
            detail.value = null
            // A null message means closed without a change, so the current notice stays.
            message?.let { notice.value = it }
        }
    }
    // Only hall managers may bring a cancelled training back.
    cancelled.value?.takeIf { session.canManageHall }?.let { item ->
        ConfirmDialog(
            title = "Vrátit trénink?",
            message = "„${item.title.ifBlank { "Trénink" }}“ ${Dates.dayTitle(item.date)} ${item.start}–${item.end} je zrušený. " +
                "Vrátit ho do kalendáře?",
            action = "Vrátit",
            onDismiss = { cancelled.value = null },
            onConfirm = { scope.launch { reinstateCancellation(hall, item, notice, cancelled) } },
        )
    }
}
