package cz.brivanex.sal

import android.content.Intent

/** Demo hooks; this implementation does nothing. */
object Demo {
    fun start(intent: Intent) {}

    /**
     * Always null, so no request gets a canned response.
     */
    fun response(method: String, path: String): String? = null

    /** A newer build to offer, or null when there is none. */
    fun update(): AppUpdate? = null
}
