package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

class AccountScreenLambda1(
  val model: SessionModel,
  val state: MutableState<*>,
  val state1: MutableState<*>,
  val state2: MutableState<*>,
  val state3: MutableState<*>,
  val handler: UriHandler,
  val state4: MutableState<*>,
) : (LazyListScope) -> Any? {
  /**
   * Called with the lazy list's scope, which is passed last, after all captured values, to
   * accountScreenLambda1.
   */
  override operator fun invoke(listScope: LazyListScope): Any? = accountScreenLambda1(model, state, state1, state2,
      state3, handler, state4, listScope)
}
