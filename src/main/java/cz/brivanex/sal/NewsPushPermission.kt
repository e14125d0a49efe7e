package cz.brivanex.sal

/** Subscribes the device to the "news" push topic. */
suspend fun newsPushPermission() {
    // Called from a suspend function, so callers must be inside a coroutine.
    Push.set(PushTopic.news, true)
}
