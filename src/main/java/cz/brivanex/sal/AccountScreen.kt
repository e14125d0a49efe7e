/*
 * Builds the account tab and the sign-in screen, plus the sheets for profile editing, password
 * change, registration and account deletion. AccountScreen reads SessionModel to pick between the
 * signed-in rows and a sign-in row, and keeps one boolean per dialog or sheet, which is composed
 * only while its flag is true. Each sheet owns its form state and its own coroutine scope, keeps
 * its action disabled until its inputs or load step allow it, shows a failure's message in a
 * banner and reports success through a callback. That callback clears the flag and may then
 * refresh, delete or sign out the session in the screen's longer-lived scope.
 */
package cz.brivanex.sal

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Login
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.ArrowOutward
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun AccountScreen(session: SessionModel) {
    // Work launched here (sign-out, refresh, delete) is tied to this screen's composition, not to
    // the sheet that triggered it, so it keeps running after the sheet's flag turns off and the
    // sheet is removed.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Set only by the profile and password success callbacks; when non-null it is emitted as the
    // first item, above the cards.
    var message by remember { mutableStateOf<String?>(null) }
    var showLogout by remember { mutableStateOf(false) }
    var showProfile by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }

    // The header subtitle follows the same sign-in check as the body, so the display name and the
    // signed-in rows appear and disappear together.
    ScreenScaffold({
        BrandHeader("Účet", if (session.isSignedIn) session.displayName else "Nepřihlášen/a")
    }) {
        message?.let {
            item { Text(it) }
        }

        // Signed-out users get only a placeholder card with a sign-in row here; the notifications card
        // and the web link below are shown in both states.
        if (session.isSignedIn) {
            item {
                Card {
                    AccountRow(Icons.Rounded.ManageAccounts, "Profil", session.displayName, null) { showProfile = true }
                    RowDivider()
                    AccountRow(Icons.Rounded.Lock, "Změna hesla", null, null) { showPassword = true }
                    RowDivider()
                    // Passing Danger as the tint colours both the icon and the title of this row,
                    // because AccountRow uses the tint for both when it is non-null.
                    AccountRow(Icons.AutoMirrored.Rounded.Logout, "Odhlásit se", null, Danger) { showLogout = true }
                }
            }
            item { Spacer(Modifier.height(4.dp)) }
        } else {
            item {
                Card {
                    Text("Nepřihlášen/a")
                    // Sign-in is requested through the shared AppNavigation flag instead of a
                    // local one, so this screen does not compose the login UI itself.
                    AccountRow(Icons.AutoMirrored.Rounded.Login, "Přihlásit se", null) { AppNavigation.signingIn = true }
                }
            }
        }

        item { NotificationsCard(session) }

        // The tour shows its sample partner even to a signed-out user.
        if (session.isSignedIn || Tour.isActive) item { PartnerCard(session) }

        item {
            Card {
                AccountRow(Icons.Rounded.Explore, "Průvodce aplikací", null) { Tour.start() }
                RowDivider()
                LinkRow(Icons.Rounded.Language, "Otevřít web") { uriHandler.openUri("https://javor.example") }
            }
        }

        item {
            // The item is always added and only its content depends on sign-in state, so a
            // signed-out user gets an empty item at the end of the list.
            if (session.isSignedIn) {
                Text(
                    "Smazat účet",
                    color = Danger,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.fillMaxWidth().clickable { showDelete = true }.padding(vertical = 9.dp),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

    if (showLogout) {
        ConfirmDialog(
            title = "Odhlásit se?",
            action = "Odhlásit se",
            onDismiss = { showLogout = false },
            onConfirm = { scope.launch { session.signOut() } },
        )
    }
    if (showProfile) {
        // On success the sheet's message is stored, the sheet is removed, and the session is
        // reloaded, since the session supplies the display name shown in the header and the
        // profile row.
        ProfileSheet(onDismiss = { showProfile = false }) {
            message = it
            showProfile = false
            scope.launch { session.refresh() }
        }
    }
    if (showPassword) {
        // Unlike the profile path, a password change does not reload the session; it only shows
        // the message and removes the sheet.
        PasswordSheet(onDismiss = { showPassword = false }) {
            message = it
            showPassword = false
        }
    }
    // The sheet calls onConfirm only after Api.deleteAccount has succeeded. The flag is cleared
    // first, and session.delete() then runs in this screen's scope, which outlives the sheet's
    // scope.
    if (showDelete) {
        DeleteAccountSheet(
            onDismiss = { showDelete = false },
            onConfirm = {
                showDelete = false
                scope.launch { session.delete() }
            },
        )
    }
}

/**
 * A clickable row with a fixed 32dp icon column, so titles line up across rows whatever the icon
 * width. A null tint falls back to the accent colour for the icon and to ink for the title; a
 * non-null tint replaces both.
 */
@Composable
private fun AccountRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    tint: Color? = null,
    onClick: () -> Unit,
) {
    val palette = P
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(32.dp)) {
            Icon(icon, null, tint = tint ?: palette.accent, modifier = Modifier.size(23.dp))
        }
        Spacer(Modifier.width(12.dp))
        // The weighted column takes all width left after the icon and spacer, pushing the chevron
        // to the end edge; the subtitle line is added only when one is given.
        Column(Modifier.weight(1f)) {
            Text(title, color = tint ?: palette.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            subtitle?.let { Muted(it, 12) }
        }
        Icon(Icons.Rounded.ChevronRight, null, tint = palette.inkSoft, modifier = Modifier.size(20.dp))
    }
}

/**
 * Asks for the current password and calls Api.deleteAccount itself; the caller's onConfirm runs
 * only after that call succeeds. The button stays disabled while the field is empty.
 */
@Composable
private fun DeleteAccountSheet(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    val scope = rememberCoroutineScope()
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    BrandSheet(
        title = "Smazat účet",
        subtitle = "Tohle nejde vrátit",
        onDismiss = onDismiss,
        actionLabel = "Smazat účet natrvalo",
        loading = loading,
        enabled = password.isNotEmpty(),
        onAction = {
            loading = true
            scope.launch {
                // On failure the spinner is turned off and the exception message becomes the
                // banner; an exception with no message leaves error null, so only the re-enabled
                // button remains. On success loading stays true, because the caller removes the
                // sheet.
                runCatching { Api.deleteAccount(password) }
                    .onSuccess { onConfirm() }
                    .onFailure { loading = false; error = it.message }
            }
        },
    ) {
        Card { Field("Heslo", password, { password = it }, password = true) }
        error?.let { ErrorBanner(it) }
    }
}

/**
 * Owns the notification-permission launcher and the topic waiting for its result. The card content
 * stores a topic in pending before launching the request, and the result callback below decides
 * what happens to it.
 */
@Composable
private fun NotificationsCard(model: SessionModel) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Kept as a MutableState object rather than a delegated var, so the same holder can be handed
    // to the content, written there, and read here.
    val pending = remember { mutableStateOf<PushTopic?>(null) }
    // The result callback reads pending and clears it before branching, so each stored topic is
    // used by at most one result. A grant with no stored topic does nothing; a denial sets
    // Push.message with a hint to enable notifications in system settings.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            val topic = pending.value
            pending.value = null
            if (granted && topic != null) {
                // Subscribing suspends, so it runs in the card's scope after the permission is
                // granted.
                scope.launch { enableTopic(topic) }
            } else if (!granted) {
                Push.message = "Upozornění jsou pro aplikaci vypnutá. Zapni je v Nastavení → Aplikace → Javor → Oznámení."
            }
        },
    )
    Card(Modifier.tourTarget(TourTarget.Notifications)) {
        // The content stores the topic that the launcher's permission result will subscribe.
        NotificationsCardContent(model, scope, context, launcher, pending)
    }
}

@Composable
private fun RowDivider() {
    // The 44dp start inset equals AccountRow's 32dp icon column plus its 12dp spacer, so dividers
    // begin exactly under the row titles.
    HorizontalDivider(modifier = Modifier.padding(start = 44.dp), color = P.line)
}

/**
 * A row for links that leave the app: it uses a fixed accent icon tint and an outward arrow
 * instead of the chevron. The clip comes before clickable, so the press highlight is bounded by
 * the 12dp rounded corners.
 */
@Composable
private fun LinkRow(icon: ImageVector, title: String, onClick: () -> Unit) {
    val palette = P
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(30.dp)) {
            Icon(icon, null, tint = palette.accent, modifier = Modifier.size(22.dp))
        }
        Spacer(Modifier.width(12.dp))
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = palette.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
        )
        Icon(Icons.Rounded.ArrowOutward, null, tint = palette.inkSoft, modifier = Modifier.size(18.dp))
    }
}

/**
 * Full-screen sign-in overlay. Back and the close button both call onClose, and so does a
 * successful sign-in; registration opens a sheet on top of this screen.
 */
@Composable
fun LoginScreen(model: SessionModel, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var showRegister by remember { mutableStateOf(false) }
    // Always enabled, so the system back gesture closes this overlay instead of passing to the
    // screen beneath.
    BackHandler(enabled = true, onBack = onClose)
    // The empty tap handler makes the backdrop consume taps on blank areas, so they are not
    // delivered to the content drawn beneath the overlay.
    Box(
        Modifier
            .fillMaxSize()
            .background(brandBrush)
            .pointerInput(Unit) { detectTapGestures(onTap = {}) },
    ) {
        // imePadding sits before verticalScroll, so the scroll viewport shrinks above the
        // keyboard. navigationBarsPadding sits after it, so that inset becomes part of the
        // scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(start = 20.dp, end = 20.dp, bottom = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(52.dp))
            // Color.Unspecified keeps the drawable's own colours instead of tinting it one colour.
            Icon(
                painter = painterResource(R.drawable.logo_mark),
                contentDescription = null,
                modifier = Modifier.size(width = 92.dp, height = 82.dp),
                tint = Color.Unspecified,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                "Vítej v klubu Javor",
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                lineHeight = 38.sp,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Přihlas se stejným účtem jako na webu javor.example.",
                color = P.accentSoft,
                fontSize = 16.sp,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(26.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(16.dp, RoundedCornerShape(26.dp))
                    .clip(RoundedCornerShape(26.dp))
                    .background(P.surface)
                    .padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Field("Přihlašovací jméno", username, { username = it }, "jméno")
                Field("Heslo", password, { password = it }, password = true)
                error?.let { ErrorBanner(it) }
                // The button needs a non-blank username but only a non-empty password. The
                // username is trimmed when sent, and the password is sent exactly as typed.
                PrimaryButton(
                    "Přihlásit se",
                    loading = busy,
                    enabled = username.isNotBlank() && password.isNotEmpty(),
                    onClick = {
                        busy = true
                        scope.launch {
                            // On success busy is left true, because onClose removes the screen. On
                            // failure busy resets, and a message-less exception falls back to a
                            // generic sign-in failure text.
                            runCatching { model.signIn(username.trim(), password) }.onSuccess { onClose() }.onFailure {
                                error = it.message ?: "Přihlášení selhalo"
                                busy = false
                            }
                        }
                    },
                )
            }
            Spacer(Modifier.height(26.dp))
            Text("Nemáš účet?", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .heightIn(min = 48.dp)
                    .clip(CapsuleShape)
                    .border(1.5.dp, Color.White.copy(alpha = 0.7f), CapsuleShape)
                    .clickable { showRegister = true },
                contentAlignment = Alignment.Center,
            ) {
                Text("Zaregistrovat se", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "Kalendář sálu a rozpis vidíš i bez přihlášení.",
                color = P.accentSoft,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
        }
        // Declared after the scrolling column inside the same Box, so the close button is drawn
        // above it and stays pinned to the top end while the form scrolls.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(16.dp)
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.18f))
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.Close, "Zavřít", tint = Color.White, modifier = Modifier.size(20.dp))
        }
    }
    if (showRegister) {
        // On success the order is: remove the sheet, close the login overlay, then start the
        // post-registration tour.
        RegisterSheet(model, { showRegister = false }) {
            showRegister = false
            onClose()
            Tour.startAfterRegistration()
        }
    }
}

/**
 * Collects registration details, checks that the two passwords match before any network call, and
 * calls SessionModel.register. All text fields except the repeated password must be filled before
 * the action is enabled.
 */
@Composable
private fun RegisterSheet(model: SessionModel, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var password2 by remember { mutableStateOf("") }
    var wantsTrainer by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    BrandSheet(
        title = "Registrace",
        subtitle = "Účet je hned aktivní",
        onDismiss = onDismiss,
        actionLabel = "Vytvořit účet",
        loading = loading,
        enabled = firstName.isNotBlank() && lastName.isNotBlank() &&
            email.isNotBlank() && username.isNotBlank() && password.isNotEmpty(),
        onAction = {
            if (password != password2) {
                error = "Hesla se neshodují."
            } else {
                loading = true
                scope.launch {
                    runCatching {
                        // Values are passed untrimmed. On success loading stays true, because
                        // onDone removes the sheet.
                        model.register(username, password, email, firstName, lastName, wantsTrainer)
                    }
                        .onSuccess { onDone() }
                        .onFailure { loading = false; error = it.message }
                }
            }
        },
    ) {
        Card {
            Field("Jméno", firstName, { firstName = it })
            Field("Příjmení", lastName, { lastName = it })
            Field("E-mail", email, { email = it })
        }
        Card {
            Field("Uživatelské jméno", username, { username = it })
            Field("Heslo", password, { password = it }, password = true)
            Field("Heslo znovu", password2, { password2 = it }, password = true)
        }
        Card { ToggleRow("Jsem trenér", wantsTrainer) { wantsTrainer = it } }
        error?.let { ErrorBanner(it) }
    }
}

/**
 * Loads the current profile once when the sheet opens, lets the user edit six fields, and saves
 * them all together. Save stays disabled until the load finishes, whether the load succeeded or
 * failed.
 */
@Composable
private fun ProfileSheet(onDismiss: () -> Unit, onSaved: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var partner by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var schedule by remember { mutableStateOf("") }
    var loaded by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the request runs once per time the sheet enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        runCatching {
            val body = Api.raw("GET", "/api/account/profile")
            val response = try {
                // A blank body is replaced with an empty JSON object before decoding. A decode
                // failure caught as IllegalArgumentException becomes an ApiException with a
                // readable text, which onFailure shows.
                Api.json.decodeFromString<ProfileResponse>(body.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
            response.profile
        }.onSuccess {
            firstName = it.firstName.orEmpty()
            lastName = it.lastName.orEmpty()
            // Without separate names, split the display name into first and last name.
            if (firstName.isEmpty() && lastName.isEmpty()) {
                // Falls back to the display name split at the first space. For example, "A B C"
                // gives first name "A" and last name "B C"; a single word "A" leaves the last name
                // empty, and an empty display name leaves both empty.
                val parts = it.displayName.orEmpty().trim().split(" ", limit = 2)
                firstName = parts.getOrElse(0) { "" }
                lastName = parts.getOrElse(1) { "" }
            }
            email = it.email.orEmpty()
            partner = it.partnerName.orEmpty()
            phone = it.phone.orEmpty()
            schedule = it.scheduleName.orEmpty()
        }.onFailure { error = it.message }
        // Runs after either outcome, so a failed load still enables Save, with empty or partial
        // fields.
        loaded = true
    }
    BrandSheet(
        title = "Profil",
        subtitle = "Jak tě uvidí trenéři a správci",
        onDismiss = onDismiss,
        actionLabel = "Uložit",
        loading = saving,
        enabled = loaded,
        onAction = {
            saving = true
            scope.launch {
                runCatching {
                    Api.saveProfile(
                        JSONObject().apply {
                            put("firstName", firstName)
                            put("lastName", lastName)
                            put("email", email)
                            put("partnerName", partner)
                            put("phone", phone)
                            put("scheduleName", schedule)
                        },
                    )
                }.onSuccess { onSaved("Profil uložen.") }.onFailure { saving = false; error = it.message }
            }
        },
    ) {
        Card {
            Field("Jméno", firstName, { firstName = it })
            Field("Příjmení", lastName, { lastName = it })
            Field("E-mail", email, { email = it })
            Field("Telefon", phone, { phone = it })
        }
        Card {
            Field("Partner", partner, { partner = it })
            Field("Rozpis", schedule, { schedule = it })
        }
        error?.let { ErrorBanner(it) }
    }
}

/**
 * Changes the password via Api.changePassword after checking that the new password and its repeat
 * match. The action needs both the current and the new password to be non-empty; the client checks
 * no length or strength.
 */
@Composable
private fun PasswordSheet(onDismiss: () -> Unit, onChanged: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    BrandSheet(
        title = "Změna hesla",
        onDismiss = onDismiss,
        actionLabel = "Změnit heslo",
        loading = saving,
        enabled = current.isNotEmpty() && new.isNotEmpty(),
        onAction = {
            if (new != repeat) {
                error = "Nová hesla se neshodují."
            } else {
                saving = true
                scope.launch {
                    runCatching { Api.changePassword(current, new) }
                        .onSuccess { onChanged("Heslo změněno.") }
                        .onFailure { saving = false; error = it.message }
                }
            }
        },
    ) {
        Card {
            Field("Aktuální heslo", current, { current = it }, password = true)
            Field("Nové heslo", new, { new = it }, password = true)
            Field("Nové heslo znovu", repeat, { repeat = it }, password = true)
        }
        error?.let { ErrorBanner(it) }
    }
}
