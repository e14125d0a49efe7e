package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Nine states, all typed MutableState<*>: this order must match accountScreenLambda22's
 * parameters, since a mismatch still compiles.
 */
class AccountScreenLambda22(
  val scope: CoroutineScope,
  val state: MutableState<*>,
  val state1: MutableState<*>,
  val state2: MutableState<*>,
  val state3: MutableState<*>,
  val model: SessionModel,
  val state4: MutableState<*>,
  val state5: MutableState<*>,
  val state6: MutableState<*>,
  val state7: MutableState<*>,
  val state8: MutableState<*>,
  val function: Function0<*>,
) : () -> Any? {
  override operator fun invoke(): Any? = accountScreenLambda22(scope, state, state1, state2, state3, model,
      state4, state5, state6, state7, state8, function)
}
