// Stand-in for Firebase, not Firebase: the real client cannot run here. It has only the members
// the app calls.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {
    /** A token made once per install and kept in the app's preferences. */
    val token: Task<String>
        get() = synchronized(FirebaseMessaging::class.java) {
            val prefs = context.getSharedPreferences("firebase-messaging", Context.MODE_PRIVATE)
            val saved = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            Tasks.forResult(saved)
        }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(FirebaseApp.getInstance().applicationContext)
    }
}
