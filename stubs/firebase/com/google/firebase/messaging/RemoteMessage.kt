// Stand-in for Firebase, not Firebase: the real client cannot run here. It has only the members
// the app calls.
package com.google.firebase.messaging

import android.os.Bundle

/** A push message; its string extras are the data payload. */
class RemoteMessage(private val bundle: Bundle) {
    val data: Map<String, String>
        get() = bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
