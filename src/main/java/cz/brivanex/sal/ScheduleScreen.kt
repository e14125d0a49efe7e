/*
 * Shows an external trainer's lesson schedule as a refreshable list of days, marking past rows,
 * the lesson running now and the user's own lessons. ScheduleScreen keeps the selected row and the
 * open-sheet flags. Tapping an editable row stores it in selected, which opens
 * ScheduleRequestSheet. A submitted request writes its message into info and clears the selection.
 * Saving a name in ScheduleNameSheet refreshes the session and then reloads the model. isMine
 * decides ownership, and ScheduleRowView draws one row according to its kind.
 */
package cz.brivanex.sal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.LocalCafe
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Lekce z rozpisu externího trenéra.
 *
 * Žádost o zrušení nebo přesun lekci hned nemění; čeká na potvrzení.
 */
@Composable
fun ScheduleScreen(model: ScheduleModel, session: SessionModel, onSignIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    // A non-null value keeps the request sheet open for that row, and setting it back to null
    // closes the sheet.
    var selected by remember { mutableStateOf<RowRef?>(null) }
    val showName = remember { mutableStateOf(false) }
    // Holds the confirmation text from the last submitted request, shown near the top of the list.
    val info = remember { mutableStateOf<String?>(null) }

    // Both values are read again on every recomposition, so past and now markers only move forward
    // when something recomposes the screen.
    val today = Dates.todayKey()
    val nowMin = Dates.minutes(Dates.nowTime())
    val customName = session.scheduleName

    /** Lekce už skončila: starší den, nebo dnešek po jejím konci. */
    fun isPast(day: ScheduleDay, row: ScheduleRow): Boolean {
        // A day without a date key never counts as past.
        val dateKey = day.dateKey ?: return false
        // Date keys are compared as strings. A missing end is read as "00:00". Example: a row
        // ending at 10:30 on today's date becomes past once nowMin reaches the minute value of
        // 10:30.
        return dateKey < today || (dateKey == today && Dates.minutes(row.end ?: "00:00") <= nowMin)
    }

    // Remembered per model, so the scaffold gets the same refresh lambda across recompositions.
    val onRefresh: suspend () -> Unit = remember(model) { { model.load() } }

    // The header uses the schedule title only when the schedule is published and the title is not
    // blank; otherwise it falls back to the fixed label.
    ScreenScaffold(
        header = {
            BrandHeader(
                "Lekce",
                model.schedule?.title?.takeIf { model.isPublished && it.isNotBlank() } ?: "Externí trenér",
            )
            LessonsSwitcher(session)
        },
        onRefresh = onRefresh,
    ) {
            model.error?.let { item { ErrorBanner(it) } }
            info.value?.let { item { FieldNote(it) } }
            // Error and info items are added before this check, so they still show for an
            // unpublished schedule. The return then skips the suggestion, the own-name item and
            // all days.
            if (model.schedule != null && !model.isPublished) {
                item { Muted("Rozpis zatím není zveřejněný.", size = 13) }
                return@ScreenScaffold
            }

            // Návrh na propojení s rozpisem dostane jen přihlášený.
            model.schedule?.linkSuggestion?.takeIf { session.isSignedIn }?.let { suggested ->
                item {
                    // The card gets info so it can post its own message into the same banner slot.
                    with(SuggestionCard(suggested, scope, model, session, info)) { Content() }
                }
            }

            item {
                ScheduleMineItem(
                    session = session,
                    onSignIn = onSignIn,
                    name = customName,
                    model = model,
                    naming = showName,
                )
            }

            // The day count line appears only when there is at least one day.
            if (model.days.isNotEmpty()) {
                item {
                    Text(
                        "${model.days.size} dnů",
                        color = P.inkMuted, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 18.dp).padding(top = 10.dp, bottom = 6.dp),
                    )
                }
            }
            // Item keys come from the list index, so a day keeps its key only while its position
            // is unchanged.
            model.days.forEachIndexed { index, day ->
                item(key = "day-$index") {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        day.dateKey?.let { Muted(dayTitleCapital(it), size = 13) }
                        day.rows.forEach { row ->
                            val mine = isMine(model, customName, day, row)
                            val rowPast = isPast(day, row)
                            // A missing start is read as "00:00", so on today any row with no
                            // start that is not yet past counts as running now.
                            val isNow = !rowPast && day.dateKey == today &&
                                Dates.minutes(row.start ?: "00:00") <= nowMin
                            // Only own rows that have not ended are editable, and the row's click
                            // is disabled otherwise, so only those rows can open the request
                            // sheet.
                            ScheduleRowView(
                                row = row, dim = rowPast, isNow = isNow, mine = mine,
                                isEditable = !rowPast && mine,
                                onClick = { selected = RowRef(day, row) },
                            )
                        }
                    }
                }
            }
        }

    // The sheet's permissions come from the model, and moving is checked against this row's day.
    selected?.let { ref ->
        ScheduleRequestSheet(
            subject = ref,
            session = session,
            canCancel = model.canCancel,
            canMove = model.canMove(ref.day.dateKey ?: ""),
            onClose = { selected = null },
            onSubmitted = { message -> info.value = message; selected = null },
        )
    }
    // In the save callback, session.refresh runs before model.load in one coroutine, so the reload
    // sees the new name.
    if (showName.value) {
        ScheduleNameSheet(initial = customName ?: "", onClose = { showName.value = false },
            onSaved = { showName.value = false; scope.launch { session.refresh(); model.load() } })
    }
}

/** Je řádek můj — podle přiřazení, nebo podle jména v rozpisu. */
internal fun isMine(model: ScheduleModel, name: String?, day: ScheduleDay, row: ScheduleRow): Boolean {
    // Only lesson rows can belong to the user; pauses, groups and notes never do.
    if (row.kind != RowKind.Lesson) return false
    val keys = model.mineKeys
    // When the model supplies keys, they are the only source of ownership, and an empty set means
    // nothing is mine. Example: a key "K|09:00" matches a row starting at 09:00 on the day with
    // date key K. Name matching is used only when the keys are null.
    return if (keys != null) "${day.dateKey}|${row.start}" in keys
        else name != null && ScheduleParser.belongsTo(row.text, name)
}

@Composable
fun ScheduleRowView(row: ScheduleRow, dim: Boolean, isNow: Boolean, mine: Boolean, isEditable: Boolean = false, onClick: () -> Unit) {
    // Notes render as plain muted text with no time, border or click.
    if (row.kind == RowKind.Note) { Muted(row.text, size = 13); return }
    // Pause and group rows keep their own style. A lesson uses the free style while running now
    // and the training style otherwise.
    val style =
        if (row.kind == RowKind.Pause) P.closed
        else if (row.kind == RowKind.Group) P.event else if (isNow) P.free else P.training
    // Order matters: own rows get the accent border first. Other lessons get a border only while
    // running, and pauses and groups always get one.
    val stroke = when {
        mine -> P.accent
        row.kind == RowKind.Lesson && isNow -> style.line
        row.kind == RowKind.Lesson -> Color.Transparent
        else -> style.line
    }
    // Past rows fade to 45% opacity, and own rows get a thicker border.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
        .fillMaxWidth().alpha(if (dim) 0.45f else 1f)
        .clip(RoundedCornerShape(12.dp)).background(style.background)
        .border(if (mine) 2.dp else 1.dp, stroke, RoundedCornerShape(12.dp))
        .clickable(enabled = isEditable) { onClick() }
        .padding(horizontal = 12.dp, vertical = if (row.kind == RowKind.Pause) 8.dp else 11.dp)
    ) {
        TimeColumn(row.start ?: "", row.end, style.ink)
        val icon = when (row.kind) {
            RowKind.Pause -> Icons.Rounded.LocalCafe
            RowKind.Group -> Icons.Rounded.Groups
            else -> null
        }
        // The spacer is added only together with an icon, so lessons start their text right after
        // the time column.
        if (icon != null) { Icon(icon, null, modifier = Modifier.size(20.dp), tint = style.ink); Spacer(Modifier.width(7.dp)) }
        // A blank label shows as a dash so the row never renders empty.
        Text(row.label.ifBlank { "–" }, color = style.ink, fontSize = if (row.kind == RowKind.Pause) 15.sp else 17.sp,
            fontWeight = when (row.kind) { RowKind.Pause -> FontWeight.Normal; RowKind.Group -> FontWeight.Bold; else -> FontWeight.SemiBold },
            fontStyle = if (row.kind == RowKind.Pause) FontStyle.Italic else FontStyle.Normal, lineHeight = 22.sp,
            modifier = Modifier.weight(1f))
        if (mine) { Spacer(Modifier.width(6.dp)); Badge("Ty", P.event) }
        // A running lesson shows the now badge instead of the more icon, but it stays clickable
        // when editable.
        if (isNow) {
            Spacer(Modifier.width(6.dp)); Badge("Teď", P.free)
        } else if (isEditable) {
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Rounded.MoreHoriz, "Zrušit nebo přesunout", Modifier.size(22.dp), tint = style.ink.copy(alpha = 0.60f))
        }
    }
}

/** Žádost o zrušení nebo přesun lekce. Podle práv nabídne zrušení, přesun, nebo obojí. */
@Composable
private fun ScheduleRequestSheet(
    subject: RowRef, session: SessionModel,
    canCancel: Boolean, canMove: Boolean,
    onClose: () -> Unit, onSubmitted: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The initial kind is chosen once, at the first composition: cancel when allowed, otherwise
    // move. It does not follow later changes to canCancel.
    val kind = remember { mutableStateOf(if (canCancel) "cancel" else "move") }
    val kinds = listOfNotNull(
        if (canCancel) "cancel" to "Zrušit" else null,
        if (canMove) "move" to "Přesunout" else null,
    )
    val preferred = remember { mutableStateOf("") }
    // The name field starts from the session's display name, so a signed-in user can usually send
    // without typing.
    val name = remember { mutableStateOf(session.displayName) }
    val phone = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    val heroTitle = if (canCancel) "Zrušit nebo přesunout" else "Přesunout lekci"
    val heroText = subject.row.text
    // Sending is enabled only with a non-blank name; phone, note and preferred time are optional.
    val canSend = name.value.isNotBlank()

    // The launcher reads the current kind, name, phone, note and preferred values from their
    // State objects at call time. Only scope, subject and onSubmitted are fixed, and a change to
    // any of them rebuilds it.
    val send = remember(scope, subject, onSubmitted) {
        SendScheduleRequestAction(scope, error, subject, kind, note, phone, preferred, name, onSubmitted, sending)
    }

    // The sending flag goes to the sheet so it can show progress while the request is in flight.
    BrandSheet(heroTitle, heroText, onClose, "Odeslat žádost", canSend, sending.value, send) {
        // A missing start or end leaves that side of the time range blank.
        HeroCard(
            P.training, "Lekce", "${subject.row.start ?: ""}–${subject.row.end ?: ""}",
            listOfNotNull(subject.day.dateKey?.let { dayTitleCapital(it) }, subject.row.text).joinToString(" · "),
        )
        Card { ScheduleRequestOptions(kinds, canCancel, kind, preferred) }
        Card { with(ScheduleRequestSheetFields(name, phone, note)) { Content() } }
        FieldNote("Lekce platí, dokud ti zrušení nebo přesun nepotvrdíme.")
        error.value?.let { ErrorBanner(it) }
    }
}

/** Jméno, pod kterým tě externí trenér píše do rozpisu. */
@Composable
private fun ScheduleNameSheet(initial: String, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(initial) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    val save: () -> Unit = remember(scope, onSaved) { {
        // Set before launching, so the sheet shows loading as soon as the button is tapped.
        saving.value = true
        scope.launch {
            // Clears the previous attempt's error before trying again.
            error.value = null
            // onSaved runs only after the save succeeds; a failure keeps the sheet open with the
            // error.
            saveScheduleName(name, onSaved, error, saving)
        }
    } }

    BrandSheet("Jméno v rozpisu", "Jak tě píše externí trenér", onClose, "Uložit", loading = saving.value, onAction = save) {
        Card { ScheduleNameField(name) }
        error.value?.let { ErrorBanner(it) }
    }
}
