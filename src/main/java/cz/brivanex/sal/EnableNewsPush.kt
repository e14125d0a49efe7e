/*
 * Turns on push notifications for the news topic through Push.set.
 */
package cz.brivanex.sal

private suspend fun enableNewsPush() {
    Push.set(PushTopic.news, true)
}
