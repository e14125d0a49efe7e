package cz.brivanex.sal

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Content of the lessons list; hands the captured screen state to fillLessonsList.
class LessonsListContent(
    val model: SessionModel,
    val callback: Function0<*>,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val preferences: SharedPreferences,
    val scope: CoroutineScope,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val ninthState: MutableState<*>,
    val tenthState: MutableState<*>,
) : (LazyListScope) -> Unit {
    /**
     * Arguments follow fillLessonsList's parameter order, with listScope last. All states share
     * the MutableState<*> type, so swapping two of them still compiles.
     */
    override fun invoke(listScope: LazyListScope) = fillLessonsList(
        model, callback, firstState, secondState, thirdState, preferences, scope, fourthState, fifthState,
        sixthState, seventhState, eighthState, ninthState, tenthState, listScope,
    )
}
