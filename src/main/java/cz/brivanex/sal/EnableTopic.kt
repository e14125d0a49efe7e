package cz.brivanex.sal

/** Turns the topic on from the notification permission result. */
internal suspend fun enableTopic(topic: PushTopic) {
    // Turns the topic on without checking the permission again.
    Push.set(topic, true)
}
