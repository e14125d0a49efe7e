/*
 * Keeps cookies in a map keyed by domain, path and name, and mirrors each change into
 * SharedPreferences under that key, so a new jar restores earlier sessions.
 */
package cz.brivanex.sal

import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/** Ukládá cookies do SharedPreferences a při vytvoření je z nich načte. */
internal class PrefsCookieJar(private val prefs: SharedPreferences) : CookieJar {
    private val cookies = mutableMapOf<String, Cookie>()

    init {
        val httpUrl = Api.baseUrl.toHttpUrl()
        // Entries that are not strings, or that Cookie.parse rejects for the base URL, are
        // skipped. Expired cookies are skipped too, but they stay in prefs.
        prefs.all.forEach { (key, value) ->
            val c = (value as? String)?.let { Cookie.parse(httpUrl, it) }
            if (c != null && c.expiresAt > System.currentTimeMillis()) cookies[key] = c
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val edit = prefs.edit()
        for (c in cookies) {
            val key = "${c.domain}|${c.path}|${c.name}"
            // A cookie already past its expiry, as a server sends to delete one, removes the
            // stored copy.
            if (c.expiresAt <= System.currentTimeMillis()) {
                this.cookies.remove(key); edit.remove(key)
            } else {
                this.cookies[key] = c; edit.putString(key, c.toString())
            }
        }
        edit.apply()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        // Expired cookies are filtered out here but stay in the map.
        return cookies.values.filter { it.expiresAt > now && it.matches(url) }
    }

    @Synchronized
    fun clear() { cookies.clear(); prefs.edit().clear().apply() }
}
