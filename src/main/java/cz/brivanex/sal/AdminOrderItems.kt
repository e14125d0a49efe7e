package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AdminOrderItems(
    private val notifications: List<*>,
    private val ordersLoading: MutableState<*>,
    private val ordersError: MutableState<*>,
    private val isAdmin: MutableState<*>,
    private val isServer: MutableState<*>,
    private val orderLinesBusy: MutableState<*>,
    private val orderModal: MutableState<*>,
    private val scope: CoroutineScope,
    private val orderError: MutableState<*>,
) : (Any?) -> Any? {
    /**
     * notifications stays the list given at construction, while the states can change between
     * calls. The argument must be a LazyListScope, or the cast throws.
     */
    override fun invoke(p1: Any?): Any? = adminOrderItems(
        notifications = notifications,
        ordersLoading = ordersLoading,
        ordersError = ordersError,
        isAdmin = isAdmin,
        isServer = isServer,
        orderLinesBusy = orderLinesBusy,
        orderModal = orderModal,
        scope = scope,
        orderError = orderError,
        listScope = p1 as LazyListScope,
    )
}
