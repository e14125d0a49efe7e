// Stand-in for Firebase, not Firebase: the real client cannot run here. It has only the members
// the app calls.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var app: FirebaseApp? = null

        /** The default app, made on first use with the given context. */
        @JvmStatic
        @Synchronized
        fun getApps(context: Context): List<FirebaseApp> =
            listOf(app ?: FirebaseApp(context.applicationContext).also { app = it })

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp =
            app ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
