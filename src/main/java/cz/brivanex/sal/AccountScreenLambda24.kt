package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AccountScreenLambda24(
  val scope: CoroutineScope,
  val state: MutableState<*>,
  val state1: MutableState<*>,
  val state2: MutableState<*>,
  val state3: MutableState<*>,
  val state4: MutableState<*>,
  val function: Function1<*, *>,
) : () -> Any? {
  /**
   * Passes the state holders, not their values, so each call sees what they hold then.
   */
  override operator fun invoke(): Any? = accountScreenLambda24(scope, state, state1, state2, state3, state4,
      function)
}
