package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * sessions, showEmpty and index are fixed when the object is built, while the MutableState holders
 * are passed by reference and can change between calls.
 */
class AdminSessionItems(
    private val model: SessionModel,
    private val sessions: List<*>,
    private val searchState: MutableState<*>,
    private val dateState: MutableState<*>,
    private val sessionsState: MutableState<*>,
    private val filterState: MutableState<*>,
    private val sortState: MutableState<*>,
    private val pageState: MutableState<*>,
    private val expandedState: MutableState<*>,
    private val showEmpty: Boolean,
    private val selectedState: MutableState<*>,
    private val errorState: MutableState<*>,
    private val index: Int,
    private val tagState: MutableState<*>,
) : (Any?) -> Any? {
    /**
     * The argument must be a LazyListScope; passing any other value makes the cast throw
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = adminSessionItems(
        model = model,
        sessions = sessions,
        searchState = searchState,
        dateState = dateState,
        sessionsState = sessionsState,
        filterState = filterState,
        sortState = sortState,
        pageState = pageState,
        expandedState = expandedState,
        showEmpty = showEmpty,
        selectedState = selectedState,
        errorState = errorState,
        index = index,
        tagState = tagState,
        listScope = p1 as LazyListScope,
    )
}
