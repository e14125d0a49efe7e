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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.LocalCafe
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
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
    var selected by remember { mutableStateOf<RowRef?>(null) }
    var showName by remember { mutableStateOf(false) }
    var info by remember { mutableStateOf<String?>(null) }

    // Today and the current minute are taken once per composition, so past and current states
    // change only on recomposition.
    val today = Dates.todayKey()
    val nowMin = Dates.minutes(Dates.nowTime())
    val customName = session.scheduleName

    /** Je řádek můj — podle přiřazení, nebo podle jména v rozpisu. */
    fun isMine(day: ScheduleDay, row: ScheduleRow): Boolean {
        if (row.kind != RowKind.Lesson) return false
        val keys = model.mineKeys
        // Once mineKeys is non-null, even if empty, it alone decides, keyed as "dateKey|start",
        // and the name match is never consulted.
        return if (keys != null) "${day.dateKey}|${row.start}" in keys
            else customName != null && ScheduleParser.belongsTo(row.text, customName)
    }

    /** Lekce už skončila: starší den, nebo dnešek po jejím konci. */
    fun isPast(day: ScheduleDay, row: ScheduleRow): Boolean {
        val dateKey = day.dateKey ?: return false
        // Date keys are compared as strings, so ordering relies on the key format sorting like the
        // date. A row with no end counts as ending at 00:00, so on today it is already past.
        return dateKey < today || (dateKey == today && Dates.minutes(row.end ?: "00:00") <= nowMin)
    }

    // Remembered per model, so the scaffold gets the same refresh lambda across recompositions.
    val onRefresh: suspend () -> Unit = remember(model) { { model.load() } }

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
            info?.let { item { FieldNote(it) } }
            if (model.schedule != null && !model.isPublished) {
                item { Muted("Rozpis zatím není zveřejněný.", size = 13) }
                // An unpublished schedule stops the list here, leaving only the error, the info
                // note and this line. A null schedule falls through and shows the full list.
                return@ScreenScaffold
            }

            // Návrh na propojení s rozpisem dostane jen přihlášený.
            model.schedule?.linkSuggestion?.takeIf { session.isSignedIn }?.let { suggested ->
                item {
                    SA.linkSuggestionCard(suggestion = suggested, model = model, scope = scope, onInfo = { info = it })
                }
            }

            item {
                SignInRow(
                    session = session,
                    onSignIn = onSignIn,
                    customName = customName,
                    model = model,
                    onName = { showName = true },
                )
            }

            if (model.days.isNotEmpty()) {
                item {
                    Text(
                        "${model.days.size} dnů",
                        color = p.muted, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 18.dp).padding(top = 10.dp, bottom = 6.dp),
                    )
                }
            }
            model.days.forEachIndexed { index, day ->
                item(key = "day-$index") {
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        day.dateKey?.let { Muted(dayTitleCapital(it), size = 13) }
                        day.rows.forEach { row ->
                            val mine = isMine(day, row)
                            val rowPast = isPast(day, row)
                            // A row is current when it is today, not past and has started. A
                            // missing start counts as 00:00, so it is current until its end
                            // passes.
                            val isNow = !rowPast && day.dateKey == today &&
                                Dates.minutes(row.start ?: "00:00") <= nowMin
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

    selected?.let { ref ->
        ScheduleRequestSheet(
            subject = ref,
            session = session,
            canCancel = model.canCancel,
            canMove = model.canMove(ref.day.dateKey ?: ""),
            onClose = { selected = null },
            onSubmitted = { message -> info = message; selected = null },
        )
    }
    if (showName) {
        ScheduleNameSheet(initial = customName ?: "", onClose = { showName = false },
            onSaved = { showName = false; scope.launch { SA.resync(session) } })
    }
}

@Composable
fun ScheduleRowView(row: ScheduleRow, dim: Boolean, isNow: Boolean, mine: Boolean, isEditable: Boolean = false, onClick: () -> Unit) {
    // Note rows are plain text, with no time column and no click.
    if (row.kind == RowKind.Note) { Muted(row.text, size = 13); return }
    val style =
        if (row.kind == RowKind.Pause) p.closed
        else if (row.kind == RowKind.Group) p.event else if (isNow) p.free else p.training
    // Mine wins over everything. Other lessons get a border only while current; pauses and groups
    // always use the style line.
    val stroke = when {
        mine -> p.accent
        row.kind == RowKind.Lesson && isNow -> style.line
        row.kind == RowKind.Lesson -> Color.Transparent
        else -> style.line
    }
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
        if (icon != null) { Icon(icon, null, modifier = Modifier.size(20.dp), tint = style.ink); Spacer(Modifier.width(7.dp)) }
        Text(row.label.ifBlank { "–" }, color = style.ink, fontSize = if (row.kind == RowKind.Pause) 15.sp else 17.sp,
            fontWeight = when (row.kind) { RowKind.Pause -> FontWeight.Normal; RowKind.Group -> FontWeight.Bold; else -> FontWeight.SemiBold },
            fontStyle = if (row.kind == RowKind.Pause) FontStyle.Italic else FontStyle.Normal, lineHeight = 22.sp,
            modifier = Modifier.weight(1f))
        if (mine) { Spacer(Modifier.width(6.dp)); Badge("Ty", p.event) }
        // Teď takes precedence, so a current own lesson stays clickable but shows no edit icon.
        if (isNow) {
            Spacer(Modifier.width(6.dp)); Badge("Teď", p.free)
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
    // The default is cancel when it is allowed, otherwise move.
    var kind by remember { mutableStateOf(if (canCancel) "cancel" else "move") }
    val kinds = listOfNotNull(
        if (canCancel) "cancel" to "Zrušit" else null,
        if (canMove) "move" to "Přesunout" else null,
    )
    var preferred by remember { mutableStateOf("") }
    var name by remember { mutableStateOf(session.displayName) }
    var phone by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The title depends only on canCancel; a sheet that can only cancel still says both.
    val heroTitle = if (canCancel) "Zrušit nebo přesunout" else "Přesunout lekci"
    val heroText = subject.row.text
    // Only the name is required. It starts from the display name, so sending can be enabled at
    // once.
    val canSend = name.isNotBlank()

    // The remembered lambda still reads the current kind, name, phone, note and preferred values,
    // because the delegated vars are read from their State objects at call time. Only scope,
    // subject and onSubmitted are fixed, and a change to any of them rebuilds the lambda.
    val send: () -> Unit = remember(scope, subject, onSubmitted) { {
        // The loading state is set before the coroutine starts, so the button reacts immediately.
        sending = true
        scope.launch {
            error = null
            try {
                SA.api.submitScheduleRequest(
                    date = subject.day.dateKey ?: "", start = subject.row.start, end = subject.row.end,
                    kind = kind, preferred = preferred, name = name, phone = phone, note = note,
                )
                // The loading state is reset before onSubmitted, which closes the sheet and shows
                // the message as info.
                sending = false
                onSubmitted("Žádost odeslána.")
            } catch (e: Throwable) {
                sending = false
                // The ApiError human message comes first, then the exception message, then the
                // fixed text.
                error = (e as? ApiError)?.humanMessage ?: e.message ?: "Žádost se nepodařilo odeslat."
            }
        }
    } }

    BrandSheet(heroTitle, heroText, onClose, "Odeslat žádost", canSend, sending, send) {
        HeroCard(
            p.training, "Lekce", "${subject.row.start}–${subject.row.end}",
            listOfNotNull(subject.day.dateKey?.let { dayTitleCapital(it) }, subject.row.text).joinToString(" · "),
        )
        Card {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                kinds.forEach { (key, label) ->
                    FilterChip(selected = kind == key, onClick = { kind = key }, label = { Text(label) })
                }
            }
            if (kind == "move") {
                OutlinedTextField(preferred, { preferred = it }, label = { Text("Kdy by ti vyhovoval náhradní termín") },
                    modifier = Modifier.fillMaxWidth())
            }
        }
        Card {
            OutlinedTextField(name, { name = it }, label = { Text("Jméno") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())
            OutlinedTextField(phone, { phone = it }, label = { Text("Telefon") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth())
            OutlinedTextField(note, { note = it }, label = { Text("Poznámka") }, modifier = Modifier.fillMaxWidth())
        }
        FieldNote("Lekce platí, dokud ti zrušení nebo přesun nepotvrdíme.")
        error?.let { ErrorBanner(it) }
    }
}

/** Jméno, pod kterým tě externí trenér píše do rozpisu. */
@Composable
private fun ScheduleNameSheet(initial: String, onClose: () -> Unit, onSaved: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(initial) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    val save: () -> Unit = remember(scope, onSaved) { {
        saving = true
        scope.launch {
            error = null
            try {
                // onSaved runs only after saveName returns without throwing; a failure keeps the
                // sheet open with the error.
                SA.session.saveName(name); saving = false; onSaved()
            } catch (e: Throwable) {
                saving = false; error = (e as? ApiError)?.humanMessage ?: e.message ?: "Uložit se nepodařilo."
            }
        }
    } }

    BrandSheet("Jméno v rozpisu", "Jak tě píše externí trenér", onClose, "Uložit", loading = saving, onConfirm = save) {
        Card {
            OutlinedTextField(name, { name = it }, label = { Text("Jméno v rozpisu") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())
        }
        error?.let { ErrorBanner(it) }
    }
}
