/*
 * Shows a trainer's lesson calendar and lets people book, confirm, reject or cancel lessons, add
 * guest lessons and manage teaching windows. LessonsScreen holds every piece of screen state in
 * remembered MutableState holders and passes them into the top-level helpers, which write results
 * back into them. The flow is fixed: loadTrainers fetches the trainer list and picks a selected
 * trainer before calling loadCalendar for that trainer. The rendered sections depend on canManage
 * and isOwnCalendar of the loaded TrainerCalendar. Every sheet, dialog or status change sends one
 * request, stores its message or error, and then reloads the calendar through loadCalendar.
 */
package cz.brivanex.sal

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

@Composable
fun LessonsScreen(session: SessionModel, onSignIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered so the same SharedPreferences handle survives recomposition; it stores the last
    // chosen trainer under "lessons.trainer", which loadTrainers reads back.
    val preferences = remember { context.getSharedPreferences("app", Context.MODE_PRIVATE) }
    val trainers = remember { mutableStateOf(emptyList<TrainerInfo>()) }
    val selected = remember { mutableStateOf<String?>(null) }
    val calendar = remember { mutableStateOf<TrainerCalendar?>(null) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val selectedSlot = remember { mutableStateOf<LessonSlot?>(null) }
    val showTrainerWindow = remember { mutableStateOf(false) }
    val showGuest = remember { mutableStateOf(false) }
    // A non-null selectedSlot, selectedWindow or true flag is what opens the matching sheet or
    // dialog drawn after the list; clearing it closes that sheet or dialog.
    val selectedWindow = remember { mutableStateOf<TrainerWindow?>(null) }
    // Runs again whenever the sign-in state or Tour.isActive changes. Signing out therefore
    // clears the trainer list and calendar through loadTrainers.
    LaunchedEffect(session.isSignedIn, Tour.isActive) {
        loadTrainers(session, trainers, calendar, loading, preferences, selected, error)
    }
    // The second lambda reloads data. With no trainers known it refetches the whole list, and
    // selection with it. Otherwise it reloads only the calendar of the currently selected trainer.
    ScreenScaffold(
        { LessonsScreenHeader(session, calendar).Content() },
        {
            if (trainers.value.isEmpty()) {
                loadTrainers(session, trainers, calendar, loading, preferences, selected, error)
            } else {
                loadCalendar(selected.value, calendar, error)
            }
        },
    ) {
        // The content lambda adds list items in order, and each return@ScreenScaffold ends the
        // list early. Signed-out users therefore see only the sign-in card.
        if (!session.isSignedIn) {
            item {
                Card {
                    Muted("Pro objednání lekcí se přihlas.", 15)
                    TextButton(onClick = onSignIn) { Text("Přihlásit se") }
                }
            }
            return@ScreenScaffold
        }
        error.value?.let { message -> item { ErrorBanner(message) } }
        notice.value?.let { message ->
            item { Card { Text(message, color = P.ink, fontSize = 15.sp) } }
        }
        // The picker appears only with two or more trainers. With a single trainer, loadTrainers
        // has already selected it, so there is nothing to choose.
        if (trainers.value.size > 1) {
            item {
                Card {
                    Muted("Trenér", 13)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (info in trainers.value) {
                            // The choice is saved before the load starts, so the next loadTrainers
                            // restores it. selected is set before launching, so the launched block
                            // sees the new trainer.
                            TextButton(onClick = {
                                preferences.edit().putString("lessons.trainer", info.trainer).apply()
                                selected.value = info.trainer
                                scope.launch(block = LoadCalendarAction(selected, calendar, error))
                            }) {
                                Text(
                                    info.name,
                                    fontWeight = if (info.trainer == selected.value) FontWeight.SemiBold else FontWeight.Normal,
                                )
                            }
                        }
                    }
                }
            }
        }
        // The empty-state text needs all three conditions. While loading, or after a failed fetch,
        // it stays hidden, and the error banner is shown instead.
        if (!loading.value && trainers.value.isEmpty() && error.value == null) {
            item { Muted("Zatím tu nejsou žádní trenéři.", 15) }
        }
        // Nothing below is drawn until a calendar has loaded.
        val current = calendar.value ?: return@ScreenScaffold
        if (current.canManage) {
            item { TextButton(onClick = { showGuest.value = true }) { Text("Zapsat lekci pro hosta") } }
        }
        // Pending requests are listed only to managers. Each item is keyed by lesson id so rows
        // keep their identity when the list changes after a reload.
        if (current.canManage && current.requests.isNotEmpty()) {
            item {
                Text(
                    "Žádosti (${current.requests.size})",
                    color = P.ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            for (lesson in current.requests) {
                item(key = "request-${lesson.id}") {
                    LessonCard(lesson, true) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            TextButton(onClick = {
                                change(scope, calendar, notice, error, selected, lesson, "confirm")
                            }) { Text("Potvrdit") }
                            DangerButton("Odmítnout", onClick = {
                                change(scope, calendar, notice, error, selected, lesson, "reject")
                            })
                        }
                    }
                }
            }
        }
        if (current.canManage) {
            // Dates are compared as strings with >=, so past confirmed lessons drop out only while
            // lesson.date and Dates.todayKey() use the same lexicographically sortable form.
            val confirmed = current.lessons.filter { lesson ->
                lesson.status == "confirmed" && lesson.date >= Dates.todayKey()
            }
            if (confirmed.isNotEmpty()) {
                item {
                    Text("Potvrzené lekce", color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                }
                for (lesson in confirmed) {
                    item(key = "lesson-${lesson.id}") {
                        LessonCard(lesson, true) {
                            CancelLesson(lesson) {
                                change(scope, calendar, notice, error, selected, lesson, "cancel")
                            }
                        }
                    }
                }
            }
        }
        if (current.canManage) {
            item { Text("Časy výuky", color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) }
            item { TextButton(onClick = { showTrainerWindow.value = true }) { Text("Přidat čas výuky") } }
            val windows = current.windows
            // With no windows, a placeholder replaces the list, but the add button above is still
            // shown.
            if (windows.isEmpty()) item { Muted("Zatím žádné časy výuky.", 15) }
            for (window in windows) {
                item(key = "window-${window.id}") {
                    Card {
                        Text(
                            "${windowTitle(window)} ${window.start}–${window.end}",
                            color = P.ink,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // This only marks the window. The actual deletion waits for the
                        // ConfirmDialog drawn after the list.
                        DangerButton("Smazat", onClick = { selectedWindow.value = window })
                    }
                }
            }
        }
        // isOwnCalendar is compared with false, so null counts as own. A manager on their own (or
        // unknown) calendar stops here. A manager viewing another trainer's calendar
        // (isOwnCalendar == false), and every non-manager, continue to their own lessons and free
        // slots.
        if (current.canManage && current.isOwnCalendar != false) return@ScreenScaffold
        // Only upcoming lessons that are confirmed or pending are listed. Cancelled or rejected
        // ones, and past dates, are dropped, using the same string comparison as above.
        val mine = current.mine.filter { lesson ->
            lesson.date >= Dates.todayKey() &&
                (lesson.status == "confirmed" || lesson.status == "pending")
        }
        item { Text("Moje lekce", color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) }
        if (mine.isEmpty()) item { Muted("Nemáš objednané žádné lekce.", 15) }
        for (lesson in mine) {
            item(key = "mine-${lesson.id}") {
                LessonCard(lesson, false) {
                    CancelLesson(lesson) {
                        change(scope, calendar, notice, error, selected, lesson, "cancel")
                    }
                }
            }
        }
        // Only free slots from today on are offered, grouped into one card per day.
        val free = current.slots.filter { slot -> slot.state == "free" && slot.date >= Dates.todayKey() }
        val days = free.groupBy { it.date }
        item { Text("Volné termíny", color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) }
        if (days.isEmpty()) item { Muted("Žádné volné termíny.", 15) }
        // toSortedMap orders the day cards ascending, and minOrNull picks the earliest key.
        // Example: free slots keyed d2, d1, d1 with d1 < d2 give cards d1 (two buttons) then d2,
        // and only d1 gets the tour target and the "Nejbližší volný den" caption.
        val firstFreeDay = days.keys.minOrNull()
        for ((day, slots) in days.toSortedMap()) {
            item(key = "free-$day") {
                Card(if (day == firstFreeDay) Modifier.tourTarget(TourTarget.Lessons) else Modifier) {
                    Text(dayTitleCapital(day), color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    if (day == firstFreeDay) Muted("Nejbližší volný den", 13)
                    for (slot in slots) {
                        TextButton(onClick = { selectedSlot.value = slot }) { Text("${slot.start}–${slot.end}") }
                    }
                }
            }
        }
    }
    // The sheets post to the trainer of the loaded calendar, not to selected, so they can only
    // open once a calendar exists.
    val trainer = calendar.value?.trainer
    if (showGuest.value && trainer != null) {
        // On success the sheet closes, its message becomes the notice, and the calendar reloads so
        // the new lesson shows up.
        GuestLessonSheet(trainer, { showGuest.value = false }) { message ->
            notice.value = message
            showGuest.value = false
            scope.launch { loadCalendar(selected.value, calendar, error) }
        }
    }
    if (showTrainerWindow.value && trainer != null) {
        TrainerWindowSheet(trainer, { showTrainerWindow.value = false }) { message ->
            notice.value = message
            showTrainerWindow.value = false
            scope.launch { loadCalendar(selected.value, calendar, error) }
        }
    }
    // The dialog text comes from the window being deleted, and states that booked and confirmed
    // lessons remain.
    selectedWindow.value?.let { window ->
        val summary = "${windowTitle(window)} ${window.start}–${window.end}. Objednané a potvrzené lekce zůstanou."
        ConfirmDialog(
            title = "Smazat čas výuky?",
            action = "Smazat",
            message = summary,
            onDismiss = { selectedWindow.value = null },
            onConfirm = {
                scope.launch {
                    // Clearing the selection first closes the dialog before the request runs, so
                    // it cannot be confirmed twice while waiting.
                    selectedWindow.value = null
                    // trainer is the value captured at composition. If no calendar was loaded
                    // then, nothing is sent.
                    val owner = trainer ?: return@launch
                    runCatching {
                        val raw = Api.raw(
                            "DELETE",
                            "/api/lessons/${Api.segment(owner)}/windows/${Api.segment(window.id)}",
                        )
                        // A blank body is decoded as "{}". A decoding failure, which
                        // kotlinx.serialization reports as an IllegalArgumentException subtype,
                        // becomes an ApiException with a user-facing message, so onFailure shows
                        // that text.
                        try { Api.json.decodeFromString<MessageResponse>(raw.ifBlank { "{}" }) } catch (_: IllegalArgumentException) {
                            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
                        }
                    }.onSuccess {
                        notice.value = it.message
                        error.value = null
                    }.onFailure {
                        error.value = it.message
                    }
                    // The reload runs after both success and failure, so the window list matches
                    // the server either way.
                    loadCalendar(selected.value, calendar, error)
                }
            },
        )
    }
    val slot = selectedSlot.value
    val currentCalendar = calendar.value
    // The booking sheet needs both a picked slot and a loaded calendar, because it reads the
    // trainer, name and viewerPartner from the calendar.
    if (slot != null && currentCalendar != null) {
        LessonRequestSheet(slot, currentCalendar, { selectedSlot.value = null }) { message ->
            notice.value = message
            selectedSlot.value = null
            scope.launch { loadCalendar(selected.value, calendar, error) }
        }
    }
}

/**
 * Fetches one trainer's calendar into calendar. A null trainer returns at once and leaves calendar
 * and error untouched. On failure the previous calendar stays shown, and only error is set to the
 * exception message.
 */
internal suspend fun loadCalendar(
    selected: String?,
    calendar: MutableState<TrainerCalendar?>,
    error: MutableState<String?>,
) {
    val trainer = selected ?: return
    runCatching {
        val raw = Api.raw("GET", "/api/lessons/${Api.segment(trainer)}")
        // Same decoding rule as the other requests: a blank body becomes "{}", and bad JSON
        // becomes a readable ApiException.
        try { Api.json.decodeFromString<TrainerCalendar>(raw.ifBlank { "{}" }) } catch (_: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        // A successful load also clears any earlier error, so a stale banner from a previous
        // failure disappears.
        calendar.value = it
        error.value = null
    }.onFailure {
        error.value = it.message
    }
}

/**
 * Loads the trainer list, restores or picks the selected trainer, and then loads that trainer's
 * calendar. loading stays true across both requests. When signed out it clears the list and
 * calendar without any network call and never sets loading.
 */
private suspend fun loadTrainers(
    session: SessionModel,
    trainers: MutableState<List<TrainerInfo>>,
    calendar: MutableState<TrainerCalendar?>,
    loading: MutableState<Boolean>,
    preferences: SharedPreferences,
    selected: MutableState<String?>,
    error: MutableState<String?>,
) {
    if (!session.isSignedIn) {
        trainers.value = emptyList()
        calendar.value = null
        return
    }
    loading.value = true
    runCatching {
        val raw = Api.raw("GET", "/api/lessons")
        try { Api.json.decodeFromString<TrainersResponse>(raw.ifBlank { "{}" }).trainers } catch (_: IllegalArgumentException) {
            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
        }
    }.onSuccess {
        trainers.value = it
        val stored = preferences.getString("lessons.trainer", null)
        // The stored trainer wins while it is still in the list; otherwise the first one is used.
        // Example: stored "b" with list [a, b] selects b, and stored "c" selects a. An empty list
        // sets selected to null, so the following loadCalendar returns without changing the
        // calendar.
        selected.value = it.firstOrNull { trainer -> trainer.trainer == stored }?.trainer ?: it.firstOrNull()?.trainer
        error.value = null
        // Called inside onSuccess, so the calendar is requested only after the trainer list
        // succeeds and selected is set.
        loadCalendar(selected.value, calendar, error)
    }.onFailure {
        error.value = it.message
    }
    // Reset after the calendar load as well, so the empty-state message cannot flash between the
    // two requests.
    loading.value = false
}

// Sends a status change for a lesson of the shown trainer and reloads the calendar afterwards.
internal fun change(
    scope: CoroutineScope,
    calendar: MutableState<TrainerCalendar?>,
    notice: MutableState<String?>,
    error: MutableState<String?>,
    selected: MutableState<String?>,
    lesson: TrainerLesson,
    action: String,
) {
    // The request targets the trainer of the loaded calendar; with no calendar nothing is sent.
    // The reload afterwards uses selected.value as read when it runs.
    val trainer = calendar.value?.trainer ?: return
    scope.launch {
        runCatching {
            val raw = Api.raw(
                "PATCH",
                "/api/lessons/${Api.segment(trainer)}/${Api.segment(lesson.id)}",
                mapOf("action" to action),
            )
            try { Api.json.decodeFromString<MessageResponse>(raw.ifBlank { "{}" }) } catch (_: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
        }.onSuccess {
            notice.value = it.message
            error.value = null
        }.onFailure {
            error.value = it.message
        }
        // Reloaded after both outcomes, so a rejected change still leaves the screen showing
        // server state.
        loadCalendar(selected.value, calendar, error)
    }
}

@Composable
internal fun LessonCard(
    lesson: TrainerLesson,
    showRequester: Boolean,
    actions: @Composable () -> Unit,
) {
    // The badge style follows status: confirmed and pending get their own styles, and every other
    // status falls back to P.closed.
    val style = when (lesson.status) {
        "confirmed" -> P.training
        "pending" -> P.cleanup
        else -> P.closed
    }
    Card {
        Row(verticalAlignment = Alignment.Top) {
            DayBox(lesson.date)
            Spacer(Modifier.width(12.dp))
            Column(
                Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    "${lesson.start}–${lesson.end}",
                    color = P.ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A blank partner counts as no partner.
                val partner = lesson.partner?.takeIf { it.isNotBlank() }
                // In requester mode the guest name is shown if it is non-blank, otherwise the
                // requester. The partner line appears only when the requester is not shown.
                if (showRequester) {
                    Text(
                        lesson.guest?.takeIf { it.isNotBlank() } ?: lesson.requester,
                        color = P.ink,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                } else if (partner != null) {
                    Muted("s partnerem/kou $partner", 15)
                }
                // The phone is shown only in requester mode and only when non-blank.
                lesson.phone?.takeIf { showRequester && it.isNotBlank() }?.let { Muted("Tel. $it", 13) }
                lesson.note?.takeIf { it.isNotBlank() }?.let { Muted(it, 13) }
            }
            Spacer(Modifier.width(4.dp))
            Badge(lesson.statusLabel, style)
        }
        // Action buttons appear only for confirmed or pending lessons, so a card for a finished
        // status never offers cancel or confirm.
        if (lesson.status == "confirmed" || lesson.status == "pending") actions()
    }
}

@Composable
internal fun CancelLesson(lesson: TrainerLesson, onCancel: () -> Unit) {
    // Each card keeps its own confirmation flag, so opening one dialog does not affect other
    // cards.
    val confirming = remember { mutableStateOf(false) }
    DangerButton("Zrušit lekci", onClick = { confirming.value = true })
    if (confirming.value) {
        // The dialog title names the lesson by Dates.dayTitle of its date and its start time.
        val summary = "${Dates.dayTitle(lesson.date)} ${lesson.start}"
        ConfirmDialog(
            title = "Zrušit lekci $summary?",
            action = "Zrušit lekci",
            onDismiss = { confirming.value = false },
            onConfirm = onCancel,
        )
    }
}

@Composable
private fun LessonRequestSheet(
    slot: LessonSlot,
    calendar: TrainerCalendar,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The partner field is prefilled from calendar.viewerPartner when present. Because it is
    // remembered, a later calendar reload does not overwrite what was typed.
    val partner = remember { mutableStateOf(calendar.viewerPartner ?: "") }
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    BrandSheet(
        "Objednat lekci",
        calendar.trainerName,
        onDismiss,
        "Objednat lekci",
        loading = busy.value,
        onAction = {
            busy.value = true
            scope.launch {
                runCatching {
                    val raw = Api.raw(
                        "POST",
                        "/api/lessons/${Api.segment(calendar.trainer)}",
                        mapOf(
                            "date" to slot.date,
                            "start" to slot.start,
                            "end" to slot.end,
                            "partner" to partner.value,
                            "note" to note.value,
                        ),
                    )
                    try { Api.json.decodeFromString<MessageResponse>(raw.ifBlank { "{}" }) } catch (_: IllegalArgumentException) {
                        throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
                    }
                }.onSuccess {
                    // Falls back to a fixed confirmation text when the server message is null.
                    onDone(it.message ?: "Žádost je odeslaná.")
                }.onFailure {
                    error.value = it.message
                }
                busy.value = false
            }
        },
    ) {
        HeroCard(P.free, "Volný termín", "${slot.start}–${slot.end}", dayTitleCapital(slot.date))
        Card {
            OutlinedTextField(
                value = partner.value,
                onValueChange = { partner.value = it },
                label = { Text("Partner/ka") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                label = { Text("Poznámka") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        FieldNote("Lekce platí, až ji trenér potvrdí.")
        error.value?.let { ErrorBanner(it) }
    }
}

@Composable
private fun GuestLessonSheet(
    trainer: String,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val guest = remember { mutableStateOf("") }
    val partner = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // The form starts on today's key with a 17:00–17:45 slot. The day is free text and is sent as
    // typed, without local checks.
    val day = remember { mutableStateOf(Dates.todayKey()) }
    val start = remember { mutableStateOf("17:00") }
    val end = remember { mutableStateOf("17:45") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The fifth argument is true only once a guest name has been entered.
    BrandSheet(
        "Zapsat lekci",
        "Pro hosta bez účtu",
        onDismiss,
        "Zapsat lekci",
        guest.value.isNotBlank(),
        busy.value,
        {
            // The only local check is on the times: if Dates.minutes gives the start a value no
            // smaller than the end, the error is shown and no request is sent, for example Od
            // 18:00 with Do 17:45.
            if (Dates.minutes(start.value) >= Dates.minutes(end.value)) {
                error.value = "Konec musí být později než začátek."
            } else {
                busy.value = true
                scope.launch {
                    runCatching {
                        val raw = Api.raw(
                            "POST",
                            "/api/lessons/${Api.segment(trainer)}/guest",
                            mapOf(
                                "date" to day.value,
                                "start" to start.value,
                                "end" to end.value,
                                "guest" to guest.value,
                                "partner" to partner.value,
                                "phone" to phone.value,
                                "note" to note.value,
                            ),
                        )
                        try { Api.json.decodeFromString<MessageResponse>(raw.ifBlank { "{}" }) } catch (_: IllegalArgumentException) {
                            throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
                        }
                    }.onSuccess {
                        // Falls back to a fixed text when the server returns no message; the
                        // caller then closes the sheet and reloads the calendar.
                        onDone(it.message ?: "Lekce je zapsaná.")
                    }.onFailure {
                        error.value = it.message
                    }
                    busy.value = false
                }
            }
        },
    ) {
        Card {
            OutlinedTextField(
                value = guest.value,
                onValueChange = { guest.value = it },
                label = { Text("Jméno hosta") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = partner.value,
                onValueChange = { partner.value = it },
                label = { Text("Partner/ka") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                label = { Text("Telefon") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Card {
            OutlinedTextField(
                value = day.value,
                onValueChange = { day.value = it },
                label = { Text("Den") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = start.value,
                onValueChange = { start.value = it },
                label = { Text("Od") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = end.value,
                onValueChange = { end.value = it },
                label = { Text("Do") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                label = { Text("Poznámka") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        error.value?.let { ErrorBanner(it) }
    }
}
