package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AccountScreenLambda14(
  val scope: CoroutineScope,
  val state: MutableState<*>,
  val model: SessionModel,
  val state1: MutableState<*>,
  val state2: MutableState<*>,
  val function: Function0<*>,
  val state3: MutableState<*>,
) : () -> Any? {
  /**
   * Every call reruns accountScreenLambda14 with the same captured scope, model, states and
   * function.
   */
  override operator fun invoke(): Any? = accountScreenLambda14(scope, state, model, state1, state2, function,
      state3)
}
