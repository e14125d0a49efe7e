package cz.brivanex.sal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the package installer's result for an update session and hands it to [Updates]. */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = Updates.onResult(context, intent)
}
