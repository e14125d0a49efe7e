/*
 * Turns a HallModel into plain data for the widget: a colored headline verdict plus time-range
 * lines for today and tomorrow. The public entry is of, which maps the status tone to one of four
 * fixed colors and passes each day's DayItem list to lines. When the hall has not loaded, of
 * returns a gray fallback message with empty timelines.
 */
package cz.brivanex.sal

import androidx.compose.ui.graphics.Color

/**
 * What the widget draws: a hero verdict for today, then today's and tomorrow's
 * timelines built from the hall's DayItem lists.
 */
data class WidgetSnapshot(
    val title: String,
    val detail: String,
    val color: Color,
    val today: List<Line>,
    val tomorrow: List<Line>,
) {
    /**
     * Only cancelled items are built with struck set to true.
     */
    data class Line(
        val time: String,
        val title: String,
        val color: Color,
        val struck: Boolean,
    )

    companion object {
        private val free = Color(0xFF2E9E5C)
        private val busy = Color(0xFFD95438)
        private val cleanup = Color(0xFFE09E1A)
        private val closed = Color(0xFF738C9E)

        fun of(hall: HallModel): WidgetSnapshot {
            // This check runs before status or items are read, so an unloaded hall shows only the
            // message.
            if (!hall.hasLoaded) return WidgetSnapshot(
                title = "Kalendář se nepodařilo načíst",
                detail = "Zkusíme to za chvíli.",
                color = closed,
                today = emptyList(),
                tomorrow = emptyList(),
            )
            // Tomorrow is derived from this same key, so both lists count from one base day.
            val today = Dates.todayKey()
            val status = hall.status()
            val color = when (status.tone) {
                Tone.Free -> free
                Tone.Busy -> busy
                Tone.Cleanup -> cleanup
                Tone.Closed -> closed
            }
            return WidgetSnapshot(
                title = status.title,
                detail = status.detail,
                color = color,
                today = lines(hall.items(today)),
                tomorrow = lines(hall.items(Dates.addDays(1, today))),
            )
        }

        /**
         * Each DayItem becomes exactly one Line in the same order, so an empty day gives an empty
         * list.
         */
        private fun lines(items: List<DayItem>): List<Line> = items.map { item ->
            when (item) {
                is DayItem.Reserved -> Line(
                    "${item.booking.start}–${item.booking.end}",
                    item.booking.title,
                    when {
                        // Cleanup is tested before training, so a training booking that waits for
                        // cleanup is drawn amber, not gray.
                        item.booking.waitsForCleanup -> cleanup
                        item.booking.isTraining -> closed
                        else -> busy
                    },
                    struck = false,
                )
                is DayItem.Cancelled -> Line(
                    "${item.notice.start}–${item.notice.end}",
                    item.notice.title,
                    closed,
                    struck = true,
                )
                is DayItem.Free -> Line("${item.start}–${item.end}", "Volno", free, struck = false)
            }
        }
    }
}
