/*
 * Builds the club news screen in Compose. InfoScreen loads the InfoModel overview, marks it seen,
 * and lists its announcements as AnnouncementCards after an info item; when push works but the
 * news topic is off, it also offers notifications. Editing is allowed only when the session and
 * the overview both permit it. A non-null draft opens AnnouncementSheet, which calls Api to create
 * or update and returns a message; the screen then shows that notice and reloads. Deletion goes
 * through ConfirmDialog and deleteAnnouncement, which writes to the screen's shared notice state.
 */
package cz.brivanex.sal

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.EmojiPeople
import androidx.compose.material.icons.rounded.EventNote
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Announcement categories with their labels. */
internal val announcementKinds =
    listOf("info" to "Oznámení", "schedule" to "Rozpis", "lessons" to "Lekce", "hall" to "Sál", "camp" to "Soustředění")

private val webAddress = Regex("""https?://[^\s<>"]*[^\s<>".,;:!?)]""")

/**
 * Any kind not listed here falls back to the Campaign icon, and that includes "info" and unknown
 * strings.
 */
internal fun kindIcon(kind: String) = when (kind) {
    "schedule" -> Icons.Rounded.EditNote
    "hall" -> Icons.Rounded.CalendarMonth
    "lessons" -> Icons.Rounded.EmojiPeople
    "camp" -> Icons.Rounded.EventNote
    else -> Icons.Rounded.Campaign
}

/**
 * Compares the raw strings. Equal values give one Dates.dayTitle, and different values give "from
 * – to" with both formatted.
 */
internal fun range(from: String, to: String): String =
    if (from == to) Dates.dayTitle(from) else "${Dates.dayTitle(from)} – ${Dates.dayTitle(to)}"

/** Club news feed; editors can add, edit and delete announcements. */
@Composable
fun InfoScreen(model: InfoModel, session: SessionModel) {
    // This scope belongs to the whole screen, so work started from the sheet, the delete dialog or
    // the push card survives when those leave composition.
    val scope = rememberCoroutineScope()
    // A non-null draft keeps AnnouncementSheet open. A draft with no id means a new announcement,
    // and one with an id means an edit.
    var draft by remember { mutableStateOf<AnnouncementDraft?>(null) }
    // The MutableState object itself is kept so it can be handed to deleteAnnouncement. The
    // `notice` delegate on the next line reads and writes the same state.
    val noticeState = remember { mutableStateOf<String?>(null) }
    var notice by noticeState
    // A non-null value shows the delete confirmation for that announcement.
    var toDelete by remember { mutableStateOf<Announcement?>(null) }
    val data = model.overview
    // Both flags must hold. While the overview is null, editing stays off.
    val canEdit = session.canEditNews && data?.canEdit == true

    // Keyed on Unit, so it loads once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Mark the news as seen whenever the overview changes.
    LaunchedEffect(data) { model.markSeen() }

    ScreenScaffold({
        BrandHeader("Info", "Co se děje v klubu") {
            if (canEdit) {
                IconButton(onClick = { draft = AnnouncementDraft() }) {
                    Icon(Icons.Rounded.Add, "Nové oznámení")
                }
            }
        }
    }, onRefresh = { model.load() }) {
        // The last success message from the sheet or deletion is shown first, above any load
        // error.
        notice?.let { item { FieldNote(it) } }
        model.error?.let { item { ErrorBanner(it) } }
        data?.let { overview ->
            item { InfoContentItem(overview) }

            item { Text("Oznámení", color = P.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
            // With no announcements, a placeholder card appears, but the header and push offer
            // still show.
            if (overview.announcements.isEmpty()) item { Card { Muted("Zatím tu nejsou žádná oznámení.") } }
            for (announcement in overview.announcements) {
                // Keying items by id keeps each card's state tied to its announcement when a
                // reload reorders or removes items.
                item(key = announcement.id) {
                    AnnouncementCard(
                        announcement = announcement,
                        onEdit = if (canEdit) ({ draft = with(announcement) { AnnouncementDraft(id, title, body, kind, audience, pinned) } }) else null,
                        onDelete = if (canEdit) ({ toDelete = announcement }) else null,
                    )
                }
            }

            // Offer news notifications when push works but the news topic is off.
            if (Push.isAvailable && PushTopic.news !in Push.topics) {
                // The screen's scope is passed in, because the card disappears as soon as the
                // topic turns on.
                item { NewsPushCard(scope) }
            }
        }
    }

    // When the sheet finishes, the notice is set, the sheet closes and the list reloads.
    // Dismissing only clears the draft.
    draft?.let { editing ->
        AnnouncementSheet(draft = editing, onDismiss = { draft = null }, onDone = { message ->
            notice = message
            draft = null
            // Reload so the list shows the change.
            scope.launch { model.load() }
        })
    }
    // Confirming starts the deletion in the screen scope. Only onDismiss clears toDelete here.
    toDelete?.let { target ->
        ConfirmDialog(
            title = "Smazat oznámení?",
            action = "Smazat",
            message = "„${target.title}“ zmizí z Info všem.",
            onDismiss = { toDelete = null },
            onConfirm = {
                scope.launch { deleteAnnouncement(model, target, noticeState) }
            },
        )
    }
}

@Composable
internal fun NowCard(
    icon: ImageVector,
    title: String,
    detail: String,
    onClick: (() -> Unit)?,
) {
    // Only when onClick is given does the card become tappable. The clip comes before clickable so
    // the touch ripple follows the same 18dp rounded corners as the card.
    Card(
        if (onClick != null) Modifier.clip(RoundedCornerShape(18.dp)).clickable(onClick = onClick) else Modifier,
        14,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 40dp rounded tile with the brand gradient holds the white icon.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(brandBrush),
                contentAlignment = Alignment.Center,
            ) { Icon(icon, null, tint = Color.White, modifier = Modifier.size(21.dp)) }
            Spacer(Modifier.width(14.dp))
            // The weight lets the text column take the remaining width, which keeps the chevron at
            // the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = P.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Muted(detail, 13)
            }
            // The chevron only appears on tappable cards, as a hint that they lead somewhere.
            if (onClick != null) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = P.inkSoft)
            }
        }
    }
}

@Composable
internal fun AnnouncementCard(announcement: Announcement, onEdit: (() -> Unit)?, onDelete: (() -> Unit)?) {
    // Pinned announcements get an accent border with the same 18dp corner radius as the card.
    Card(modifier = if (announcement.pinned) Modifier.border(1.5.dp, P.accent, RoundedCornerShape(18.dp)) else Modifier) {
        Row(verticalAlignment = Alignment.Top) {
            Icon(kindIcon(announcement.kind), null, tint = P.accent, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(announcement.title, color = P.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp)
                // Date, pinned flag and audience on one line under the title.
                Text(
                    listOfNotNull(
                        Dates.dateTime(announcement.createdAt),
                        "Připnuté".takeIf { announcement.pinned },
                        "Jen pro přihlášené".takeIf { announcement.audience == "members" },
                    ).joinToString(" · "),
                    color = P.inkSoft,
                    fontSize = 12.sp,
                )
            }
            // The edit and delete buttons are shown only when their callbacks are non-null, which
            // InfoScreen decides from edit rights.
            if (onEdit != null) IconButton(onEdit, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Rounded.EditNote, "Upravit oznámení", tint = P.inkSoft)
            }
            if (onDelete != null) IconButton(onDelete, modifier = Modifier.size(36.dp)) {
                Icon(Icons.Rounded.Delete, "Smazat oznámení", tint = Danger)
            }
        }
        // The body is skipped when empty. Otherwise it is rendered through withLinks, so addresses
        // become tappable.
        if (announcement.body.isNotEmpty()) {
            Text(withLinks(announcement.body, P.accent), color = P.inkMuted, fontSize = 15.sp, lineHeight = 21.sp)
        }
        // Shortcut to the screen that matches the announcement kind.
        val (linkLabel, route) = when (announcement.kind) {
            "schedule" -> "Otevřít rozpis" to "/rozpis"
            "hall" -> "Otevřít kalendář" to "/"
            "lessons" -> "Otevřít lekce" to "/lekce"
            else -> null to null
        }
        // Only the "schedule", "hall" and "lessons" kinds produce a label and route, so other
        // kinds show no shortcut.
        if (linkLabel != null && route != null) {
            Text(
                linkLabel,
                modifier = Modifier.clickable { AppNavigation.open(route) }.padding(vertical = 4.dp),
                color = P.accent,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** Render plain text but turn http(s) links into tappable ones, without touching the stored text. */
internal fun withLinks(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    // The cursor marks the end of the last appended match, so the plain text between links is
    // copied exactly once.
    var cursor = 0
    for (match in webAddress.findAll(text)) {
        append(text.substring(cursor, match.range.first))
        withLink(
            LinkAnnotation.Url(
                match.value,
                styles = TextLinkStyles(SpanStyle(color = color, fontWeight = FontWeight.SemiBold)),
            ),
        ) { append(match.value) }
        // The range is inclusive, so the next plain segment starts one character after its last
        // index.
        cursor = match.range.last + 1
    }
    // This appends whatever follows the final match. With no matches it is the whole text, and an
    // empty text gives an empty result.
    append(text.substring(cursor))
}

/**
 * Invites the user to turn on club news notifications. Subscribing runs in the screen's [scope],
 * because the card leaves as soon as the topic is on.
 */
@Composable
private fun NewsPushCard(scope: CoroutineScope) {
    val context = LocalContext.current
    // The launcher must be registered during composition. A grant subscribes to the news topic,
    // and a refusal sets Push.message with a pointer to the system settings.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            scope.launch { Push.set(PushTopic.news, true) }
        } else {
            Push.message = "Upozornění jsou pro aplikaci vypnutá. Zapni je v Nastavení → Aplikace → Demo Klub → Oznámení."
        }
    }
    Card {
        CardTitle("Chceš to vědět hned?", Icons.Rounded.NotificationsActive)
        Muted("Zapni si oznámení klubu a nový rozpis nebo důležitá zpráva ti přijde do telefonu.")
        // The button is disabled while Push reports a subscription in progress, which prevents
        // overlapping requests.
        SecondaryButton("Zapnout oznámení", enabled = !Push.busy, onClick = {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !Push.hasPermission(context)) {
                permission.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                scope.launch { Push.set(PushTopic.news, true) }
            }
        })
        // Push.message shows the result or the refusal hint under the button.
        Push.message?.let { FieldNote(it) }
    }
}

/** Create or edit an announcement in one sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnnouncementSheet(draft: AnnouncementDraft, onDismiss: () -> Unit, onDone: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // A draft with an id is edited, and one without an id is created.
    val editing = draft.id != null
    // These remember calls have no keys, so the fields take the draft's values only on first
    // composition. A different draft passed while the sheet stays composed keeps the old values.
    var title by remember { mutableStateOf(draft.title) }
    var text by remember { mutableStateOf(draft.body) }
    var category by remember { mutableStateOf(draft.kind) }
    var audience by remember { mutableStateOf(draft.audience) }
    var pinned by remember { mutableStateOf(draft.pinned) }
    // Notification starts switched on for new announcements.
    var notify by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // busy is set before launching, so the action shows loading at once. Success hands the message
    // to onDone, and failure shows the exception text or a fallback. busy is cleared on either
    // path.
    fun publish() {
        busy = true
        scope.launch {
            error = null
            runCatching {
                if (editing) {
                    // An update sends the title, text, category and pin flag only. Audience and
                    // notify are not sent when editing.
                    Api.updateAnnouncement(draft.id!!, title, text, category, pinned)
                    "Uloženo."
                } else {
                    Api.createAnnouncement(title, text, category, audience, pinned, notify)
                    "Zveřejněno."
                }
            }.onSuccess { onDone(it) }
                .onFailure { error = it.localizedMessage ?: "Nepodařilo se to uložit." }
            busy = false
        }
    }

    BrandSheet(
        title = if (editing) "Upravit oznámení" else "Nové oznámení",
        subtitle = "Uvidí ho lidé v Info",
        onDismiss = onDismiss,
        actionLabel = when {
            editing -> "Uložit"
            notify -> "Zveřejnit a upozornit"
            else -> "Zveřejnit"
        },
        enabled = title.isNotBlank(),
        loading = busy,
        onAction = ::publish,
    ) {
        Card {
            OutlinedTextField(
                title,
                { title = it },
                label = { Text("Nadpis") },
                placeholder = { Text("Kdy bude trénink…") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                text,
                { text = it },
                label = { Text("Text") },
                placeholder = { Text("Více o tom, co má člověk vědět") },
                modifier = Modifier.fillMaxWidth(),
            )
            SingleChoiceSegmentedButtonRow {
                // There is one segment per entry of announcementKinds, in list order. itemShape
                // uses the index and count so only the outer segments get rounded ends.
                announcementKinds.forEachIndexed { index, (id, label) ->
                    SegmentedButton(
                        selected = category == id,
                        onClick = { category = id },
                        shape = SegmentedButtonDefaults.itemShape(index, announcementKinds.size),
                        label = { Text(label, fontWeight = FontWeight.Bold) },
                    )
                }
            }
        }
        Card {
            // Audience and notification are chosen only for a new announcement.
            if (!editing) {
                SingleChoiceSegmentedButtonRow {
                    // "Všem" counts as selected for any audience other than "members", so an
                    // unexpected stored value still shows one choice.
                    SegmentedButton(audience != "members", { audience = "all" }, SegmentedButtonDefaults.itemShape(0, 2), label = { Text("Všem") })
                    SegmentedButton(audience == "members", { audience = "members" }, SegmentedButtonDefaults.itemShape(1, 2), label = { Text("Jen přihlášené") })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Pinning can be changed both when creating and when editing.
                Checkbox(pinned, { pinned = it })
                Text("Připnout nahoru")
            }
            if (!editing) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(notify, { notify = it })
                    Text("Poslat upozornění do telefonů")
                }
            }
        }
        // A publish failure stays visible under the fields until the next attempt clears it.
        error?.let { ErrorBanner(it) }
    }
}
