/*
 * Shows one booking's details. For users allowed to edit it, the sheet adds title and time fields
 * and a delete button behind a confirmation. Every change goes through perform, which sets
 * working, runs the suspend action in the sheet's scope, and then either passes the returned
 * message to onDone or shows the failure. Signed-in users also get a cleanup button while the
 * booking waits for cleaning.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.CleaningServices
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.EmojiPeople
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/**
 * Detail rezervace. Kdo ji smí upravit (session.canEdit), může ji přejmenovat, přesunout a
 * smazat. onDone dostane zprávu po provedené změně, po zavření bez změny null.
 */
@Composable
internal fun BookingDetailSheet(
    hall: HallModel,
    session: SessionModel,
    booking: Booking,
    onDone: (String?) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val canEdit = session.canEdit(booking)
    // Keyed on booking, these fields reset to the new booking's values if a different booking is
    // passed in. working, error and deleting are not keyed, so they carry over.
    val title = remember(booking) { mutableStateOf(booking.title) }
    val start = remember(booking) { mutableStateOf(booking.start) }
    val end = remember(booking) { mutableStateOf(booking.end) }
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val deleting = remember { mutableStateOf(false) }
    // A failure writes its message to error and keeps the sheet open. A returned string goes to
    // onDone. working is cleared after either outcome, and on success onDone runs before that
    // reset.
    val perform: (suspend () -> String) -> Unit = { action ->
        working.value = true
        scope.launch {
            runCatching { action() }
                .onSuccess { onDone(it) }
                .onFailure { error.value = it.message }
            working.value = false
        }
    }
    // listOfNotNull keeps only rows that have a value. Organizer, trainer and note appear only
    // when non-blank, and the cleanup row appears only when cleanupRequired is true.
    val rows = listOfNotNull(
        Triple(Icons.Rounded.Event, "Termín", "${dayTitleCapital(booking.date)}, ${booking.start}–${booking.end}"),
        Triple(Icons.Rounded.Category, "Druh", booking.kindLabel),
        booking.organizer?.takeIf { it.isNotBlank() }?.let { Triple(Icons.Rounded.Person, "Pořádá", it) },
        booking.trainer?.takeIf { it.isNotBlank() }?.let { Triple(Icons.Rounded.EmojiPeople, "Trenér", it) },
        booking.note?.takeIf { it.isNotBlank() }?.let { Triple(Icons.Rounded.Description, "Poznámka", it) },
        if (booking.cleanupRequired == true) {
            // When cleanup is required, the row shows whether it is still pending or already done.
            Triple(Icons.Rounded.CleaningServices, "Úklid", if (booking.waitsForCleanup) "Čeká na úklid" else "Uklizeno")
        } else null,
    )
    // For users who cannot edit, the action closes the sheet with null. For editors it is disabled
    // while the title is blank.
    BrandSheet(
        title = booking.title.ifBlank { booking.kindLabel },
        subtitle = booking.kindLabel,
        onDismiss = { onDone(null) },
        actionLabel = if (canEdit) "Uložit změny" else "Zavřít",
        enabled = !canEdit || title.value.isNotBlank(),
        loading = working.value,
        onAction = {
            if (canEdit) perform { saveBookingDetail(booking, hall, title, start, end) } else onDone(null)
        },
    ) {
        BookingDetailRows(rows)
        if (canEdit) BookingDetailFields(title, start, end)
        // This button needs only a sign-in, not edit rights. It is disabled while another action
        // is running.
        if (booking.waitsForCleanup && session.isSignedIn) {
            SecondaryButton(
                "Uklidil jsem sál",
                Modifier.fillMaxWidth(),
                icon = Icons.Rounded.CleaningServices,
                enabled = !working.value,
                onClick = { perform { markBookingCleaned(hall, booking) } },
            )
        }
        if (canEdit) {
            // A training is labelled as cancelled and any other booking as deleted, but both go
            // through deleteBooking.
            DangerButton(if (booking.isTraining) "Zrušit trénink" else "Smazat akci", onClick = { deleting.value = true })
        }
        error.value?.let { ErrorBanner(it) }
    }
    if (deleting.value) {
        // Confirming hides the dialog first, then runs deleteBooking through perform, so its
        // message closes the sheet.
        ConfirmDialog(
            title = if (booking.isTraining) "Zrušit trénink?" else "Smazat akci?",
            message = "„${booking.title.ifBlank { booking.kindLabel }}“ ${Dates.dayTitle(booking.date)} " +
                "${booking.start}–${booking.end} zmizí z kalendáře.",
            action = if (booking.isTraining) "Zrušit trénink" else "Smazat",
            onDismiss = { deleting.value = false },
            onConfirm = {
                deleting.value = false
                perform { deleteBooking(hall, booking) }
            },
        )
    }
}
