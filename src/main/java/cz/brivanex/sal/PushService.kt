package cz.brivanex.sal

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Receives the phone's push token and incoming pushes (data keys title, body, tag, url). */
class PushService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Push.onNewToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        Push.show(this, data["title"].orEmpty(), data["body"].orEmpty(), data["tag"], data["url"])
    }
}
