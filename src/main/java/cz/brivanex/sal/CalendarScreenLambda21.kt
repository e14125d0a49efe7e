package cz.brivanex.sal

import androidx.compose.runtime.MutableState

/**
 * Zero-argument callback; each invoke passes the captured states, booking, hall, scope and
 * onResult unchanged to calendarLambda1.
 */
class CalendarScreenLambda21(
    private val name: MutableState<kotlin.String>,
    private val day: MutableState<kotlin.String>,
    private val start: MutableState<kotlin.String>,
    private val booking: cz.brivanex.sal.Booking,
    private val hall: cz.brivanex.sal.HallModel,
    private val end: MutableState<kotlin.String?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val working: MutableState<kotlin.Boolean>,
    private val onResult: Function1<Any?, Unit>
) : Function0<Unit> {
  public override fun invoke(): Unit = calendarLambda1(name, day, start, booking,
      hall, end, scope, working, onResult)
}
