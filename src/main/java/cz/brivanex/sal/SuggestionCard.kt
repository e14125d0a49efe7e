/*
 * Wraps a name suggestion in a Card and hands the card body to SuggestionCardContent, passing all
 * five constructor values through unchanged.
 */
package cz.brivanex.sal

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SuggestionCard(
  private val suggestion: String,
  private val scope: CoroutineScope,
  private val model: ScheduleModel,
  private val session: SessionModel,
  private val notice: MutableState<String?>,
) {
  @Composable
  fun LazyItemScope.Content() {
    Card {
      with(SuggestionCardContent(suggestion, scope, model, session, notice)) {
        // Invokes the content's ColumnScope extension with the Card lambda's receiver.
        this@Card.Content()
      }
    }
  }
}
