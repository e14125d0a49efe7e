/*
 * Adds one lazy-list item with the hall status card as a tour target. When the user marks a
 * booking cleaned, a coroutine on the caller's scope runs the call and puts its result into the
 * shared notice state.
 */
package cz.brivanex.sal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun LazyListScope.HallStatusItem(
    hall: HallModel,
    session: SessionModel,
    scope: CoroutineScope,
    notice: MutableState<String?>
) {
    item {
        Box(Modifier.tourTarget(TourTarget.HallStatus), contentAlignment = Alignment.TopStart) {
            HallStatusCard(
                hall = hall,
                signedIn = session.isSignedIn,
                onCleaned = { booking ->
                    scope.launch {
                        // On failure the error goes to the hall model and the notice is cleared
                        notice.value = runCatching { hall.markCleaned(booking) }
                            .getOrElse {
                                // A Throwable's message can be null, so the hall error may stay
                                // null even after a failure.
                                hall.error = it.message
                                null
                            }
                    }
                }
            )
        }
    }
}
