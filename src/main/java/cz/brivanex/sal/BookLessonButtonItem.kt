/*
 * Builds a lazy-list item with a primary button that sets the shared addingGuest flag to true when
 * tapped.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * The click lambda is remembered with no keys, so it keeps the addingGuest state from the first
 * composition.
 */
fun BookLessonButtonItem(
    addingGuest: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit =
    {
        PrimaryButton(
            text = "Zapsat lekci",
            icon = Icons.Rounded.Add,
            onClick = remember { { addingGuest.value = true } },
        )
    }
