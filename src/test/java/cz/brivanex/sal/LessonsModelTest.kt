/*
 * Checks that TrainerLesson.statusLabel names confirmed, pending, declined and cancelled, and
 * gives every other status, even an empty one, the cancelled label.
 */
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
}
