package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class AdminClockInItems(
    private val clockInDone: MutableState<*>,
    private val userRole: MutableState<*>,
    private val userId: MutableState<*>,
    private val todayRecords: MutableState<*>,
    private val isServer: MutableState<*>,
) : (Any?) -> Any? {
    /**
     * Casts its argument to LazyListScope, so any other value throws. The five state holders are
     * forwarded unchanged.
     */
    override fun invoke(p1: Any?): Any? = adminClockInItems(
        clockInDone = clockInDone,
        userRole = userRole,
        userId = userId,
        todayRecords = todayRecords,
        isServer = isServer,
        listScope = p1 as LazyListScope,
    )
}
