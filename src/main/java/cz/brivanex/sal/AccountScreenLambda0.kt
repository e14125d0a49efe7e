package cz.brivanex.sal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Every state is MutableState<*>, so swapping two still compiles but hands accountScreenLambda0
 * the wrong one.
 */
class AccountScreenLambda0(val scope: CoroutineScope, val state: MutableState<*>, val state1: MutableState<*>, val state2: MutableState<*>, val state3: MutableState<*>, val state4: MutableState<*>, val state5: MutableState<*>, val state6: MutableState<*>, val function: Function1<*, *>, val state7: MutableState<*>) : () -> Any? {
  override operator fun invoke(): Any? = accountScreenLambda0(scope, state, state1, state2, state3, state4,
      state5, state6, function, state7)
}
