/*
 * Finds, downloads, verifies and installs a newer APK of this app, and shows the offer as an
 * animated bar above the content. Updates holds Compose snapshot state (available, step, progress,
 * message, needsReinstall) that UpdateBar reads, so each change recomposes the bar. check() fills
 * available, install() moves step from Offered through Downloading to Installing, and onResult()
 * ends the cycle with Offered or Failed when the installer reports back. A new install may only
 * start while step is Offered or Failed, because isBusy covers the other two steps.
 */
package cz.brivanex.sal

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Stahování a samotná instalace aktualizace. */
object Updates {

    /**
     * Tag for every log line written by Updates, so the check, download and installer results can
     * be filtered together.
     */
    private const val TAG = "KoskoviUpdate"

    /** Nabízená nová verze. `null` znamená, že žádná není. */
    var available by mutableStateOf<AppUpdate?>(null)
        private set

    /**
     * Starts at Offered, so a freshly offered version shows its idle text and both buttons until
     * install() begins.
     */
    var step by mutableStateOf(Step.Offered)
        private set

    /**
     * Fraction from 0 to 1 written only by download(). It stays 0 when the server sends no content
     * length.
     */
    var progress by mutableFloatStateOf(0f)
        private set

    /** Jedna věta k tomu, proč se nepodařilo. */
    var message by mutableStateOf<String?>(null)
        private set

    /** Instalátor odmítl verzi kvůli konfliktu nebo nekompatibilitě; aplikaci je třeba odinstalovat. */
    var needsReinstall by mutableStateOf(false)
        private set

    /**
     * Derived and not stored, so it always agrees with step. check() and install() both return
     * early while it is true.
     */
    val isBusy: Boolean get() =
        step == Step.Downloading || step == Step.Installing

    /** Kdy jsme se na novou verzi naposledy ptali. */
    private var lastChecked = 0L

    /** Verze, jejíž nabídku uživatel odmítl; drží se jen v paměti. */
    private var dismissedVersion = 0

    /** Na pozadí zjistí, je-li nová verze. Ptá se nejvýš jednou za [CheckInterval].
     *
     *  V ukázkovém režimu rovnou nabídne ukázkovou aktualizaci.
     */
    suspend fun check() {
        // A non-null demo update is offered at once and returns early, so neither the interval nor
        // the filter below applies to it.
        Demo.update()?.let {
            available = it
            return
        }

        val now = System.currentTimeMillis()
        // lastChecked is set before the network call, so a failed or rejected fetch still waits
        // the full interval. With CheckInterval = 1,800,000 ms, a check at 10 minutes after the
        // last one returns here, and one at 31 minutes goes on.
        if (isBusy || now - lastChecked < CheckInterval) return
        lastChecked = now

        // A fetched version is offered only if all four tests pass: its versionCode is above 30,
        // it is not the one the user dismissed, its URL is https, and its hash has 64 characters.
        // That is the length of the lowercase hex SHA-256 that download() compares against.
        latest()?.takeIf {
            it.versionCode > 30 &&
                it.versionCode != dismissedVersion &&
                it.url.startsWith("https://") &&
                it.sha256.length == 64
        }?.let {
            // Offering a version resets step and message, so an earlier Failed state is cleared.
            available = it
            step = Step.Offered
            message = null
        }
    }

    /**
     * Any failure (network, HTTP error handling, JSON decoding) becomes null through runCatching,
     * so callers only ever see a parsed update or nothing.
     */
    private suspend fun latest(): AppUpdate? = runCatching {
        withContext(Dispatchers.IO) {
            // The timestamp query parameter and the no-cache header both keep caches between the
            // app and the server from returning a stale description.
            client.newCall(Request.Builder()
                .url("${BuildConfig.UPDATE_URL}?t=${System.currentTimeMillis()}")
                .header("Cache-Control", "no-cache")
                .build()
            ).execute().use { response ->
                if (response.isSuccessful) {
                    // An empty or null body falls back to "", which fails to decode and ends as
                    // null through runCatching.
                    Api.json.decodeFromString(
                        AppUpdate.serializer(),
                        response.body?.string() ?: "",
                    )
                } else {
                    null
                }
            }
        } }
        .onFailure { Log.w(TAG, "popis verze", it) }
        .getOrNull()

    /** „Ne, teď ne." */
    fun dismiss() {
        // Only the latest dismissed version is remembered, and it is lost when the process ends.
        // Dismissing with nothing available stores 0.
        dismissedVersion = available?.versionCode ?: 0
        available = null
    }

    /** Stáhne nový APK a předá jej systémovému instalátoru. Oboje běží na pozadí. */
    suspend fun install(context: Context) {
        // Captured once: if the retry below replaces available, this variable still holds the
        // version that was first offered.
        val update = available ?: return
        // Aplikační kontext, ať nedržíme aktivitu.
        val app = context.applicationContext

        // Stahování nebo instalace už běží.
        if (isBusy) return

        // Bez povolení instalovat balíčky pošleme uživatele do nastavení.
        if (!app.packageManager.canRequestPackageInstalls()) {
            // Without permission the step stays unchanged and only the message is shown. The user
            // must tap again after returning from settings.
            message = "Povol aplikaci TK Koškovi instalovat aktualizace, vrať se sem a klepni znovu."
            context.startActivity(Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${app.packageName}"),
            ))
            return
        }
        // Clears what a previous failed attempt left behind before the bar switches to the
        // download view.
        message = null
        needsReinstall = false
        progress = 0f
        step = Step.Downloading

        // The first download attempt is retried exactly once, and only with a freshly fetched
        // version. It must have an equal or higher versionCode and differ from the failed one.
        // Otherwise the original failure is thrown again and the result becomes null.
        val downloaded = runCatching { download(app, update) }
            // Po nezdařeném stažení se zeptáme na aktuální popis verze; je-li tam jiná, ne starší
            // verze, stáhneme tu.
         .recoverCatching { failure ->
            Log.w(TAG, "stažení", failure)
            val fresh = latest()?.takeIf {
                it.versionCode >= update.versionCode && it != update
            } ?: throw failure
            // The replacement is published, so the bar shows its versionName from now on.
            available = fresh
            download(app, fresh)
         }
        .onFailure { Log.w(TAG, "stažení", it) }
        .getOrNull()
        // A null here covers every failure, including a hash mismatch, so a file that failed
        // verification never reaches the installer.
        if (downloaded == null) {
            fail("Aktualizaci se nepodařilo stáhnout. Zkontroluj připojení a zkus to znovu.")
            return
        }

        step = Step.Installing
        // handOver only submits the session. The step stays Installing until onResult reports
        // back, or turns Failed right away if submitting throws.
        runCatching { withContext(Dispatchers.IO) { handOver(app, downloaded, update) } }
            .onFailure { Log.w(TAG, "instalace", it)
                         fail("Instalaci se nepodařilo spustit. Zkus to znovu.")
            }
    }

    /** Stáhne APK do cache a ověří jeho SHA-256 podle popisu verze. */
    private suspend fun download(app: Context, update: AppUpdate): File =
        withContext(Dispatchers.IO) {
            // Always the same cache file, so each download overwrites the previous one and at most
            // one update APK is kept.
            val apk = File(app.cacheDir, "update.apk")
            val hash = MessageDigest.getInstance("SHA-256")

            client.newCall(Request.Builder().url(update.url).build())
                .execute().use { response ->
                    val body = response.body
                    // Throwing here lets install() treat HTTP errors exactly like network errors.
                    if (!response.isSuccessful || body == null) {
                        error("stažení ${response.code}")
                    }
                    val total = body.contentLength()
                    var done = 0L
                    body.byteStream().use { input ->
                        apk.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                // The hash is updated from the same buffer that is written, so the
                                // file is read only once.
                                hash.update(buffer, 0, read)
                                done += read
                                if (total > 0) {
                                    // Example: total 10,000,000 bytes and done 2,500,000 gives
                                    // 0.25. coerceIn keeps the value at or below 1 even if more
                                    // bytes arrive than were announced.
                                    progress = (done.toFloat() / total).coerceIn(0f, 1f)
                                }
                            }
                        }
                    }
                }

            // Each byte becomes two lowercase hex digits, so 32 digest bytes give 64 characters.
            // The comparison ignores case, so an uppercase hash in the description also matches.
            val got = hash.digest().joinToString("") { "%02x".format(it) }
            if (!got.equals(update.sha256, ignoreCase = true)) {
                error("jiný soubor: ${update.url} má $got, čekal se ${update.sha256}")
            }
            apk
        }

    /** Zapíše APK do instalační session a odešle ji; výsledek přijde do [UpdateReceiver]. */
    private fun handOver(app: Context, apk: File, update: AppUpdate) {
        val installer = app.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL
        )
        // Restricts the session to this app's own package name.
        params.setAppPackageName(app.packageName)
        params.setSize(apk.length())
        // From Android 12 the system may install without a confirmation screen. When it still
        // needs one, onResult receives STATUS_PENDING_USER_ACTION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setRequireUserAction(
                PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED,
            )
        }

        // The session id also serves as the PendingIntent request code below, so each session gets
        // its own broadcast intent.
        val id = installer.createSession(params)
        installer.openSession(id).use { session ->
            try {
                session.openWrite("update-${update.versionCode}", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    // Forces the written bytes to storage before commit.
                    session.fsync(out)
                }
            } catch (e: IOException) {
                // A session that could not be written is given up, so a retry leaves none behind.
                session.abandon()
                throw e
            }

            // Instalátor do tohoto intentu doplní výsledek, proto je od Androidu 12 MUTABLE.
            val pending = PendingIntent.getBroadcast(
                app,
                id,
                Intent(app, UpdateReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_MUTABLE else 0,
            )
            // commit returns immediately. The installer's verdict arrives later as a broadcast.
            session.commit(pending.intentSender)
        }
    }

    /** Zpracuje výsledek, který poslal instalátor. */
    internal fun onResult(context: Context, intent: Intent) {
        // A broadcast without a status counts as STATUS_FAILURE and ends in the generic failure
        // message.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE,
        )
        val detail = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        Log.i(TAG, "instalátor: $status ${detail.orEmpty()}")

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                // Clearing available hides the bar after a successful install.
                available = null
                step = Step.Offered
            }
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Instalátor chce potvrzení od uživatele; otevřeme jeho obrazovku.
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                if (confirm != null) {
                    // NEW_TASK is needed because this context is not an activity.
                    runCatching { context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                        .onFailure { fail("Instalaci se nepodařilo otevřít. Zkus to znovu.") }
                } else {
                    fail("Instalaci se nepodařilo otevřít. Zkus to znovu.")
                }
            }
            // A cancelled install returns quietly to the offer, without any error text, so the
            // user can simply tap again.
            PackageInstaller.STATUS_FAILURE_ABORTED -> {
                step = Step.Offered
                message = null
            }
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE,
            PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                // Only install() resets this flag, and the bar's button stops calling install()
                // once the flag is set. The bar therefore keeps offering the download page for the
                // rest of the process.
                needsReinstall = true
                fail("Tuhle verzi nejde nainstalovat přes starou. Odinstaluj aplikaci "
                    + "a stáhni ji znovu.")
            }
            PackageInstaller.STATUS_FAILURE_STORAGE ->
                fail("V telefonu není dost místa.")
            else ->
                fail("Aktualizace se nenainstalovala. Zkus to znovu.")
        }
    }

    /**
     * Failed is not busy, so both buttons reappear and a tap calls install() again from the start.
     */
    private fun fail(text: String) {
        step = Step.Failed
        message = text
    }

    /** Co se právě s tou verzí děje. */
    enum class Step { Offered, Downloading, Installing, Failed }

    /** Jak často se nejvýš ptáme na novou verzi. */
    private const val CheckInterval = 30 * 60 * 1000L

    /**
     * Built on first use and shared by latest() and download(), so both use the same timeouts.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}

/**
 * Horní lišta s nabídkou aktualizace. Zobrazí se, je-li k dispozici novější verze.
 * Tlačítko „Aktualizovat" spustí instalaci, při nutné přeinstalaci otevře stránku ke stažení.
 */
@Composable
fun UpdateBar() {
    // Reading snapshot state here and below makes the bar recompose whenever Updates changes.
    val update = Updates.available
    // The scope is cancelled when the bar leaves composition, and a running install() coroutine is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    AnimatedVisibility(
        visible = update != null,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        // Venkovní vrstva s malým okrajem; pilulka uvnitř dostane gradient.
        Column(
            Modifier
                .fillMaxWidth()
                .background(P.page)
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(brandBrush)
                // Mírně asymetrické odsazení: vpravo méně místa než vlevo.
                .padding(start = 14.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Rounded.SystemUpdate,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.White,
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // Failed falls into the default branch, so it keeps the offer title and shows
                    // its error through message.
                    val title = when (Updates.step) {
                        Updates.Step.Downloading -> "Stahuje se…"
                        Updates.Step.Installing -> "Instaluje se…"
                        else -> "Nová verze aplikace"
                    }
                    Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
                    // A message, such as a failure or a permission hint, always replaces the
                    // step-specific subtitle. Example: progress 0.437 while downloading shows "43
                    // %".
                    val sub = Updates.message ?: when (Updates.step) {
                        Updates.Step.Downloading -> "${(Updates.progress * 100).toInt()} %"
                        Updates.Step.Installing -> "Aplikace se pak zavře, otevři ji znovu."
                        else -> update?.versionName ?: ""
                    }
                    Text(sub, color = P.accentSoft, fontSize = 12.sp, lineHeight = 16.sp)
                }
                // While Updates.isBusy is true, neither button is shown, so no second install
                // can be started and the bar cannot be dismissed from here.
                if (!Updates.isBusy) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier
                            .heightIn(min = 38.dp)
                            .clip(CapsuleShape)
                            .background(Color.White)
                            .clickable {
                                // Once a reinstall is needed, tapping opens the download page in
                                // place of starting another install.
                                if (Updates.needsReinstall) uriHandler.openUri("https://app.club.example")
                                else scope.launch { Updates.install(context) }
                            }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (Updates.needsReinstall) "Stáhnout" else "Aktualizovat",
                            color = P.brand,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Box(
                        Modifier.size(36.dp).clip(CircleShape).clickable { Updates.dismiss() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Rounded.Close, contentDescription = "Později", modifier = Modifier.size(18.dp), tint = Color.White.copy(alpha = 0.8f))
                    }
                }
            }
            // The bar appears only during Downloading and reads progress through a lambda, so each
            // new value redraws the bar without recomposing the whole column.
            if (Updates.step == Updates.Step.Downloading) {
                Spacer(Modifier.size(8.dp))
                LinearProgressIndicator(
                    progress = { Updates.progress },
                    modifier = Modifier.fillMaxWidth().padding(end = 6.dp).clip(CapsuleShape),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.25f),
                )
            }
        }
    }
}
