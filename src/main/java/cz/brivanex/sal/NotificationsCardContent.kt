/*
 * Builds the notifications card body from the shared Push state. When Push is unavailable it shows
 * only a note; otherwise it shows a description, one toggle per PushTopic entry, a lessons note
 * and a test-push button. Turning a topic on without permission on Android 13+ saves that topic in
 * pending and starts the POST_NOTIFICATIONS request. Every other change calls Push.set in the
 * given scope. Any Push.message is shown last.
 */
package cz.brivanex.sal

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The notifications card: a toggle per topic, the lessons note, and the test push. */
@Composable
internal fun ColumnScope.NotificationsCardContent(
    session: SessionModel,
    scope: CoroutineScope,
    context: Context,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    pending: MutableState<PushTopic?>,
) {
    CardTitle("Upozornění", Icons.Rounded.NotificationsActive)
    if (!Push.isAvailable) {
        Muted("Upozornění v této verzi aplikace nejsou zapnutá.")
    } else {
        Muted(
            "Dáme ti vědět o novinkách v klubu, obsazeném sálu, " +
                "zrušeném tréninku nebo úklidu.",
        )
        // Each topic's change handler is remembered, so the same lambda is kept across
        // recompositions until the topic, context, scope or launcher changes.
        PushTopic.entries.forEach { topic ->
            ToggleRow(
                label = topic.title,
                checked = topic in Push.topics,
                onChange =
                    remember(topic, context, scope, permission) {
                        { wanted ->
                            if (
                                wanted &&
                                !Push.hasPermission(context) &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ) {
                                // The topic is saved in pending before the request starts; the
                                // toggle itself is not changed on this path.
                                pending.value = topic
                                permission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                // This path covers turning a topic off, permission already
                                // granted, and Android versions below 13, where no runtime request
                                // is made here.
                                scope.launch { Push.set(topic, wanted) }
                            }
                        }
                    },
            )
        }
        // The note uses scheduleName when it is set, so a name "X" yields the countdown text
        // "(X)". When scheduleName is null, the note asks the user to fill it in the profile.
        if (PushTopic.lessons in Push.topics) {
            FieldNote(
                session.scheduleName?.let {
                    "Hodinu před tvou lekcí ($it) přijde upozornění s odpočtem do začátku."
                }
                    ?: "Pro připomínky lekcí vyplň v profilu, jak tě píše trenér v rozpisu.",
            )
        }
        // The button appears only while at least one topic is on, and it is disabled while
        // Push.busy is set.
        if (Push.topics.isNotEmpty()) {
            SecondaryButton(
                "Poslat zkušební upozornění",
                enabled = !Push.busy,
                onClick = remember(scope) { { scope.launch { Push.sendTest() } } },
            )
        }
    }
    // This sits outside both branches, so a Push message also shows when push is unavailable.
    Push.message?.let { FieldNote(it) }
}
