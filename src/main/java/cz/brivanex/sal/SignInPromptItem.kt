/*
 * Shows a fixed sign-in prompt about trainer lessons with the EmojiPeople icon and a Czech title
 * and body, while onSignIn decides what signing in does.
 */
package cz.brivanex.sal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiPeople
import androidx.compose.runtime.Composable

/** Výzva k přihlášení. */
@Composable
internal fun SignInPromptItem(onSignIn: () -> Unit) {
    SignInPrompt(
        icon = Icons.Rounded.EmojiPeople,
        title = "Lekce u trenérů",
        body = "Přihlas se a uvidíš volné termíny svého trenéra, objednáš lekci " +
            "a budeš mít přehled o svých lekcích.",
        onSignIn = onSignIn,
    )
}
