/*
 * Reading the three states' values during composition makes the item recompose whenever loading,
 * error or the user list changes. ListState picks what to show from them, using the given message
 * for an empty list.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Loader / chyba / prázdný stav. */
@Composable
fun LazyItemScope.AdminUsersListItem(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    users: MutableState<List<AdminUser>>
) {
    ListState(
        loading.value, error.value,
        users.value.isEmpty(), "Zatím žádní uživatelé."
    )
}
