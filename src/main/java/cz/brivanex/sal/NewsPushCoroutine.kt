package cz.brivanex.sal

/**
 * Only ever enables the news topic and never disables it.
 */
private suspend fun NewsPushCoroutine() {
    Push.set(PushTopic.news, true)
}
