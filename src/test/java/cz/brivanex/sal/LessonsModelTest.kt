package cz.brivanex.sal

import org.junit.Assert.assertEquals
import org.junit.Test

class LessonsModelTest {
    @Test
    fun statusLabelNamesEachStatusAndTreatsOthersAsCancelled() {
        val labels = listOf("confirmed", "pending", "declined", "cancelled", "").map {
            TrainerLesson("l", "2025-03-07", "10:00", "10:45", status = it).statusLabel
        }
        assertEquals(listOf("Potvrzená", "Čeká na trenéra", "Odmítnutá", "Zrušená", "Zrušená"), labels)
    }

    @Test
    fun windowTitleUsesTheOneDayDateFirstThenTheWeekdayFromMonday() {
        fun title(weekday: Int?, date: String?) = windowTitle(TrainerWindow("w", "10:00", "12:00", weekday = weekday, date = date))
        assertEquals("Pátek 7. 3.", title(2, "2025-03-07"))
        assertEquals("Každé úterý", title(2, null))
        assertEquals("Každé pondělí", title(null, null))
    }
}
