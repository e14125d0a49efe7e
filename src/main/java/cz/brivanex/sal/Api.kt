/*
 * Sends JSON requests to the club server through one OkHttp client that keeps cookies, and turns
 * each answer into a typed result or an ApiException carrying a Czech message for the UI. init
 * must run before any request; it builds the client and a PrefsCookieJar stored in the "cookies"
 * shared preferences. get and send, and through them the account and announcement helpers, all go
 * through raw. raw lets Tour or Demo answer first, then encodes the map body with toJson and
 * returns the response text. decode turns that text into the requested type with the lenient json
 * configuration.
 */
package cz.brivanex.sal

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** JSON + cookie-aware networking. */
object Api {
    /** Set once by [init] before anything touches the API. */
    private lateinit var client: OkHttpClient
    /**
     * Kept as a field so clearCookies can reach it; calling clearCookies before init throws,
     * because the lateinit property is still unset.
     */
    private lateinit var jar: PrefsCookieJar

    /**
     * Read on every access, so setting the sal.baseUrl system property redirects later requests
     * and web links.
     */
    val baseUrl get() = System.getProperty("sal.baseUrl") ?: "https://club.example"

    fun init(context: Context) {
        // Later calls return here and keep the first client and cookie jar.
        if (::client.isInitialized) return
        val prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)
        jar = PrefsCookieJar(prefs)
        client = OkHttpClient.Builder()
            .cookieJar(jar)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /** Forget the session cookie (sign out / reinstall). */
    fun clearCookies() {
        jar.clear()
    }

    /**
     * Lenient reading: unknown fields are skipped, and absent nullable fields become null. Invalid
     * nulls or unknown enum values fall back to property defaults.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        isLenient = true
    }
    private val jsonType = "application/json".toMediaType()

    /** A URL for viewing a page on the public site in a browser, e.g. `web("/rozpis/123")`. */
    fun web(path: String) = "$baseUrl$path"

    /** URL-encode one path segment, encoding spaces as %20 so the result can be appended straight
     *  onto a path (form encoding would turn a space into `+`). */
    fun segment(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * A failed connection and any non-2xx status both end as ApiException; only successful text is
     * returned.
     */
    suspend fun raw(method: String, path: String, body: Map<String, Any?>? = null): String = withContext(Dispatchers.IO) {
        // Tour mode may answer locally, without the network.
        Tour.response(method, path)?.let { return@withContext it }
        // Demo mode likewise.
        Demo.response(method, path)?.let { return@withContext it }

        // With no map, POST, PUT and PATCH still send "{}" because OkHttp rejects those methods
        // without a body. GET and DELETE send none.
        val requestBody = body?.let { toJson(it).toString().toRequestBody(jsonType) }
            ?: if (method == "POST" || method == "PUT" || method == "PATCH") "{}".toRequestBody(jsonType) else null
        val request = Request.Builder()
            .url("$baseUrl$path")
            .header("Accept", "application/json")
            .method(method, requestBody)
            .build()

        // Only an IOException from execute is translated; execute blocks, which is why raw runs on
        // the IO dispatcher.
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw ApiException("Nepodařilo se spojit se serverem. Zkontroluj připojení.")
        }
        // use closes the response even when the error branch throws.
        response.use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // Looks for a top-level "message" string. A non-JSON body, a non-object, or a
                // missing or null field all fall back to defaultMessage. For example, a plain-text
                // 429 gives the try-later text.
                val msg = runCatching {
                    json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.contentOrNull
                }.getOrNull()
                throw ApiException(msg ?: defaultMessage(resp.code))
            }
            text
        }
    }

    /**
     * Inline and reified, so T's serializer is resolved at each call site; this is why json, raw
     * and decode are public.
     */
    suspend inline fun <reified T> get(path: String): T = decode(raw("GET", path))

    suspend inline fun <reified T> send(method: String, path: String, body: Map<String, Any?>? = null): T =
        decode(raw(method, path, body))

    /**
     * A blank body is decoded as an empty object, which succeeds only for types whose fields all
     * have defaults or are nullable. SerializationException extends IllegalArgumentException, so
     * malformed or mismatched JSON is caught here.
     */
    inline fun <reified T> decode(text: String): T = try {
        json.decodeFromString<T>(text.ifBlank { "{}" })
    } catch (e: IllegalArgumentException) {
        // The server returned something the client can't read; report it plainly.
        throw ApiException("Server odpověděl nečekaně. Zkus aplikaci aktualizovat.")
    }

    suspend fun deleteAccount(password: String): MessageResponse =
        send("DELETE", "/api/account", mapOf("password" to password))

    /**
     * Each key of the JSONObject becomes a body field. Its value goes through toJson, so only
     * strings, booleans and numbers keep their JSON type.
     */
    suspend fun saveProfile(profile: JSONObject): MessageResponse =
        send("PUT", "/api/account/profile", profile.keys().asSequence().associateWith { profile.get(it) })

    suspend fun changePassword(current: String, new: String): MessageResponse =
        send("POST", "/api/account/password", mapOf("currentPassword" to current, "newPassword" to new))

    /**
     * Title and body are trimmed before sending, and notify travels as the "push" field.
     */
    suspend fun createAnnouncement(
        title: String, body: String, kind: String, audience: String, pinned: Boolean, notify: Boolean,
    ): MessageResponse = send(
        "POST", "/api/info",
        mapOf("audience" to audience, "body" to body.trim(), "kind" to kind, "pinned" to pinned, "title" to title.trim(), "push" to notify),
    )

    /** An edit sends no audience and never notifies. */
    suspend fun updateAnnouncement(id: String, title: String, body: String, kind: String, pinned: Boolean): MessageResponse =
        send(
            "PATCH", "/api/info/${segment(id)}",
            mapOf("body" to body.trim(), "kind" to kind, "pinned" to pinned, "title" to title.trim()),
        )

    /**
     * Used only when an error response has no readable message. An unlisted code shows its number,
     * e.g. 500 gives "(chyba 500)".
     */
    internal fun defaultMessage(status: Int) = when (status) {
        401 -> "Přihlas se prosím."
        403 -> "K tomu nemáš oprávnění."
        404 -> "Nenalezeno."
        429 -> "Příliš mnoho pokusů, zkus to za chvíli."
        else -> "Něco se nepovedlo (chyba $status)."
    }

    /**
     * Builds the request tree from loose map values. Maps and lists recurse, map keys are turned
     * into strings, and any other type is sent as its toString text.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is List<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}
