/*
 * Supplies a lazy-list item composable that renders the confirmed-lessons section heading through
 * SectionTitle with the CalendarMonth icon.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.runtime.Composable

internal val lessonsConfirmedTitle: @Composable LazyItemScope.() ->
Unit = {
    SectionTitle("Potvrzené lekce", Icons.Rounded.CalendarMonth)
}
