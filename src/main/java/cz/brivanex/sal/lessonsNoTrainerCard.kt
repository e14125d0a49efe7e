package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonOff
import androidx.compose.runtime.Composable

/**
 *  Lekce – prázdný stav, když žádný trenér nemá kalendář.
 */

internal val lessonsNoTrainerCard: @Composable LazyItemScope.() -> Unit = {
    EmptyCard(Icons.Rounded.PersonOff, "Žádný trenér",
        "Zatím tu žádný trenér nemá kalendář lekcí.")
}
