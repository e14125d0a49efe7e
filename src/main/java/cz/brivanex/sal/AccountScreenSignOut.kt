/*
 * Suspends until the given session's signOut call returns, adding no logic of its own.
 */
package cz.brivanex.sal

internal suspend fun AccountScreenSignOut(session: SessionModel) {
  session.signOut()
}
