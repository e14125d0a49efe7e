/*
 * Defines five destinations, each pairing a Czech title with a rounded Material icon vector;
 * declaration order fixes every entry's ordinal and its position when the entries are listed.
 */
package cz.brivanex.sal

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.EmojiPeople
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.ui.graphics.vector.ImageVector

/** App destinations. */
enum class Tab(val title: String, val icon: ImageVector) {
    Calendar("Kalendář", Icons.Rounded.CalendarMonth),
    Lessons("Lekce", Icons.Rounded.EmojiPeople),
    Info("Info", Icons.Rounded.Campaign),
    Admin("Správa", Icons.Rounded.Tune),
    /**
     * Last entry, so its ordinal is four.
     */
    Account("Účet", Icons.Rounded.AccountCircle)
}
