package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Item builder for the schedule list. It passes every captured value, plus the LazyListScope it
 * runs in, to scheduleScreenItems.
 */
class ScheduleScreenLambda4(val scheduleModel: ScheduleModel, val state: MutableState<ScheduleUiState>, val sessionModel: SessionModel, val scope: CoroutineScope, val onSelect: () -> Unit, val title: String?, val labelState: MutableState<String>, val subtitle: String?, val index: Int, val selectedState: MutableState<Int>) : Function1<LazyListScope, Any> {
    override fun invoke(lazyListScope: LazyListScope): Any = scheduleScreenItems(scheduleModel, state, sessionModel, scope, onSelect, title, labelState, subtitle, index, selectedState, lazyListScope)
}
