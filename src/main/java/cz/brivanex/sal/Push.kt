/*
 * Keeps push subscription state for the phone and posts local notifications. init must run first:
 * it loads the saved topics from private preferences, runs a one-time migration and creates two
 * high-importance channels. Topic changes, test requests and new tokens all lead to send. It posts
 * the Firebase token, platform, test flag, every known topic name and the subscribed topic names
 * to the server. Results are reported through the observable busy and message states, and show
 * builds a tappable notification that opens MainActivity.
 */
package cz.brivanex.sal

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Nativní upozornění. Telefon předá Firebase token serveru spolu s odebíranými tématy.
 */
object Push {
    /**
     * Both are assigned only inside init; isAvailable checks whether app is initialized before
     * anything touches Firebase.
     */
    private lateinit var app: Context
    private lateinit var prefs: SharedPreferences
    /**
     * The SupervisorJob keeps one failed background sync from cancelling later launches in this
     * scope, and work resumes on the main thread, where the Compose state is written.
     */
    private val background = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Holds enum entries, not names; every write through init or set is also saved as a string set
     * under the key "topics".
     */
    var topics by mutableStateOf<Set<PushTopic>>(emptySet())
        private set

    /**
     * True only while send is waiting on the server.
     */
    var busy by mutableStateOf(false)
        private set

    /**
     * Text for the user; null means nothing to show, and send clears it after a successful
     * non-test sync.
     */
    var message by mutableStateOf<String?>(null)

    const val CHANNEL = "hall"

    /** Kanál pro připomínky vlastních lekcí. */
    const val LESSON_CHANNEL = "lessons"

    /** Bez inicializované Firebase upozornění nefungují. */
    val isAvailable: Boolean
        get() = this::app.isInitialized && FirebaseApp.getApps(app).isNotEmpty()

    /** Opakované volání nic nedělá. */
    fun init(context: Context) {
        // Later calls with another context are ignored, so the first context decides which
        // preferences are used.
        if (this::app.isInitialized) return
        app = context.applicationContext
        prefs = app.getSharedPreferences("push", Context.MODE_PRIVATE)
        // Saved names that no longer match a PushTopic entry are dropped silently by mapNotNull.
        topics = prefs.getStringSet("topics", emptySet())
            .orEmpty().mapNotNull { name -> PushTopic.entries.find { it.name == name } }.toSet()
        // Jednorázově přidá téma news těm, kdo už nějaká témata odebírají.
        if (!prefs.getBoolean("newsAdded", false)) {
            // Users with no topics get nothing, but the flag is still stored, so the migration
            // never runs again.
            if (topics.isNotEmpty()) topics = topics + PushTopic.news
            prefs.edit()
                .putStringSet("topics", topics.map { it.name }.toSet())
                .putBoolean("newsAdded", true).apply()
        }

        val hall = NotificationChannel(CHANNEL, "Sál", NotificationManager.IMPORTANCE_HIGH)
        hall.description = "Obsazený sál, zrušené tréninky, úklid"
        val lessons = NotificationChannel(
            LESSON_CHANNEL, "Moje lekce", NotificationManager.IMPORTANCE_HIGH
        )
        lessons.description = "Připomínka hodinu před lekcí s odpočtem"
        // getSystemService may return null here, in which case no channels are created and no
        // error is raised.
        val manager = app.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(hall)
        manager?.createNotificationChannel(lessons)
    }

    fun accountChanged() = registerIfAllowed()

    /** Před Androidem 13 není povolení k upozorněním potřeba. */
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /**
     * Tiché přihlášení, pokud je povolení a odebírá se aspoň jedno téma.
     */
    fun registerIfAllowed() {
        // Without Firebase, a topic or the permission, this returns quietly and does not ask for a
        // token.
        if (!isAvailable || topics.isEmpty() || !hasPermission(app)) return
        background.launch { sync(test = false, quiet = true) }
    }

    /** Zapne nebo vypne téma a synchronizuje se serverem. */
    suspend fun set(topic: PushTopic, enabled: Boolean) {
        // The change is saved before the server call, and it stays saved even when sync fails.
        topics = if (enabled) topics + topic else topics - topic
        prefs.edit().putStringSet("topics", topics.map { it.name }.toSet()).apply()
        sync(test = false)
    }

    /** Požádá server o zkušební upozornění. */
    suspend fun sendTest() {
        sync(test = true)
    }

    /** Firebase vydal nový token. */
    fun onNewToken(context: Context, token: String) {
        init(context)
        Api.init(context.applicationContext)
        // Both inits run first because this may be called before anything else has loaded topics;
        // the token is given directly, so token() is skipped.
        if (topics.isNotEmpty()) background.launch { send(token, test = false, quiet = true) }
    }

    /**
     * quiet hides only the token and server errors; the message about unavailable Firebase is
     * shown even during a quiet sync.
     */
    private suspend fun sync(test: Boolean, quiet: Boolean = false) {
        if (!isAvailable) {
            message = "Upozornění v této verzi aplikace nejsou zapnutá."
            return
        }
        val token = token()
        if (token == null) {
            if (!quiet) message = "Telefon se nepodařilo přihlásit k upozorněním. " +
                "Zkontroluj připojení a služby Google."
            return
        }
        send(token, test, quiet)
    }

    private suspend fun send(token: String, test: Boolean, quiet: Boolean) {
        busy = true
        runCatching {
            val text = Api.raw(
                "POST",
                "/api/push/native",
                mapOf(
                    "known" to PushTopic.entries.map { it.name },
                    "platform" to "android",
                    "test" to test,
                    "token" to token,
                    "topics" to topics.map { it.name }
                )
            )
            try {
                // A blank body is parsed as an empty object; a decode failure becomes an
                // ApiException, and errors thrown by Api.raw reach onFailure unchanged.
                Api.json.decodeFromString(MessageResponse.serializer(), text.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
            }
        }.onSuccess {
            message = if (test) "Zkušební upozornění je na cestě." else null
        }.onFailure { error ->
            // Při tichém startu se chyby nezobrazují.
            if (!quiet) message = error.message
        }
        busy = false
    }

    /**
     * Turns the Firebase task callback into a suspend result, so a failed token request gives null
     * instead of an exception.
     */
    private suspend fun token(): String? = suspendCancellableCoroutine { go ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            go.resume(if (task.isSuccessful) task.result else null)
        }
    }

    fun show(context: Context, title: String, body: String, tag: String?, url: String? = null) {
        init(context)
        // Without the permission, nothing is shown and no error is reported.
        if (!hasPermission(context)) return
        // Klepnutí otevře hlavní aktivitu, případně s adresou k zobrazení.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (url != null) intent.putExtra("url", url)
        // The request code is 100 plus the hash of the tag, or of the title when there is no tag.
        // For tag "a" it is 197, and the notification id below is 97. A repeated tag replaces both
        // the intent and the earlier notification. Every notification is posted on the CHANNEL
        // channel.
        val open = PendingIntent.getActivity(
            context, 100 + (tag ?: title).hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(0xFF003758.toInt())
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        // Případná chyba při zobrazení se ignoruje.
        runCatching { NotificationManagerCompat.from(context).notify(tag, (tag ?: title).hashCode(), notification) }
    }
}
