package cz.brivanex.sal

import androidx.compose.runtime.MutableState

class CalendarScreenLambda26(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val name: MutableState<kotlin.String?>,
    private val day: MutableState<kotlin.String?>,
    private val start: MutableState<kotlin.String>,
    private val end: MutableState<kotlin.String?>,
    private val hall: cz.brivanex.sal.HallModel,
    private val eventType: MutableState<kotlin.String?>,
    private val note: MutableState<kotlin.String?>,
    private val cleanup: MutableState<kotlin.String?>,
    private val working: MutableState<kotlin.Boolean?>,
    private val error: MutableState<kotlin.String?>,
    private val onDone: Function0<Unit>
) : Function0<Unit> {
  /**
   * Each invoke forwards scope, the nullable form states, hall, error and onDone to
   * calendarLambda2, in constructor order.
   */
  public override fun invoke(): Unit = calendarLambda2(scope, name, day, start, end, hall,
      eventType, note, cleanup, working, error, onDone)
}
