/*
 * Adds a booking to the hall model from the sheet's state, then calls onDone or records the
 * failure message.
 */
package cz.brivanex.sal

import androidx.compose.runtime.MutableState

internal suspend fun saveBookingFromSheet(
  hall: HallModel,
  name: MutableState<String>,
  day: MutableState<String>,
  start: MutableState<String>,
  end: MutableState<String>,
  eventType: MutableState<String>,
  note: MutableState<String>,
  cleanup: MutableState<Boolean>,
  working: MutableState<Boolean>,
  error: MutableState<String?>,
  onDone: () -> Unit,
) {
  // Only name and note are trimmed, and any throwable from addBooking goes to onFailure.
  runCatching {
    hall.addBooking(
      name.value.trim(),
      day.value,
      start.value,
      end.value,
      eventType.value,
      note.value.trim(),
      cleanup.value,
    )
  }.onSuccess {
    onDone()
  }.onFailure {
    error.value = it.message
  }
  // This runs after either outcome, so a failed save also clears working.
  working.value = false
}
