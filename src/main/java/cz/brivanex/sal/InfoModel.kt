package cz.brivanex.sal

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.coroutines.cancellation.CancellationException
import java.time.Instant

class InfoModel(context: Context) {
    private val prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    var overview by mutableStateOf<InfoOverview?>(null)
        private set
    var error by mutableStateOf<String?>(null)

    // Čas nejnovějšího přečteného oznámení; novější oznámení jsou nepřečtená.
    // Bez uložené hodnoty se bere týden zpět.
    private var seen by mutableStateOf(
        prefs.getString("info.seen", null)
            ?: Instant.now().minusSeconds(7 * 86_400).toString(),
    )

    /**
     * Timestamps compare as strings, so ordering holds only while createdAt keeps the same
     * ISO-8601 form as seen.
     */
    val unread: Int
        get() = if (Tour.isActive) 0 else overview?.announcements
            ?.count { it.createdAt > seen } ?: 0

    suspend fun load() {
        runCatching {
            val body = Api.raw("GET", "/api/info")
            try {
                // A blank body decodes as an empty object. Malformed JSON throws
                // SerializationException, an IllegalArgumentException, which becomes a user-facing
                // message.
                Api.json.decodeFromString(InfoOverview.serializer(), body.ifBlank { "{}" })
            } catch (e: IllegalArgumentException) {
                throw ApiException("Server odpov\u011bd\u011bl ne\u010dekan\u011b. Zkus aplikaci aktualizovat.")
            }
        }
            .onSuccess { overview = it; error = null }
            .onFailure { if (it is CancellationException) throw it; error = it.message }
    }

    // Vše považováno za přečtené
    fun markSeen() {
        if (Tour.isActive) return // tour nemění skutečný stav čtení
        val latest = overview?.announcements?.maxOfOrNull { it.createdAt } ?: return
        // seen only moves forward and is written to prefs only when it changes.
        if (latest > seen) {
            seen = latest
            prefs.edit().putString("info.seen", latest).apply()
        }
    }
}
