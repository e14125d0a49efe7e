package cz.brivanex.sal

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Captured values are fixed at construction; only the LazyListScope differs between calls.
 */
class CalendarScreenLambda7(
    private val hall: cz.brivanex.sal.HallModel,
    private val day: MutableState<kotlin.String>,
    private val session: cz.brivanex.sal.SessionModel,
    private val scope: CoroutineScope,
    private val start: MutableState<kotlin.String>,
    private val preferences: SharedPreferences,
    private val end: MutableState<kotlin.String>,
    private val eventType: MutableState<kotlin.String?>,
    private val note: MutableState<kotlin.String?>,
    private val selection: MutableState<kotlin.String?>
) : Function1<LazyListScope, Unit> {
  public override fun invoke(listScope: LazyListScope) {
    // The list scope received at call time goes last, after all captured arguments.
    calendarLambda3(hall, day, session, scope, start, preferences, end, eventType, note, selection, listScope)
  }
}
