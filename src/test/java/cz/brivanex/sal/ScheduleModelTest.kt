/*
 * Unit tests for the schedule model, with no UI. They cover three things: the parser that turns
 * pasted schedule text into dated days of rows, the name matching that decides which rows belong
 * to a user, and the cancel and move deadlines counted from today. Each test builds its input in
 * memory and compares plain lists or booleans.
 */
package cz.brivanex.sal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScheduleModelTest {
    /**
     * Turns each row into [kind, start, end, label], so a whole day can be checked with one
     * assertEquals.
     */
    private fun rows(day: ScheduleDay) = day.rows.map { listOf(it.kind, it.start, it.end, it.label) }

    @Test
    fun parserReadsDaysTimesPausesGroupsAndNotes() {
        val body = """
            Pokyny předem
            31. 2.
            pondělí 2. 1.:
            9.30 - 10.15 Kučera / Horáková
            13:00–13:45 – Oběd
            18:00—19:00: GROUP LAT
            25:00–26:00 Pozdě
            Parkování za sálem
            3. 3. 2026
        """.trimIndent()
        val days = ScheduleParser.parse(body, "2024-12-30")
        // Lines before the first real date fall into a day whose key is null. "2. 1." has no year
        // and comes out as 2025-01-02 with the 2024-12-30 reference, while "3. 3. 2026" keeps its
        // own year.
        assertEquals(listOf(null, "2025-01-02", "2026-03-03"), days.map { it.dateKey })
        assertEquals(listOf(listOf(RowKind.Note, null, null, "Pokyny předem"), listOf(RowKind.Note, null, null, "31. 2.")), rows(days[0]))
        // Expected normalising: "9.30" becomes 09:30, and a hyphen, en dash or em dash all
        // separate the times. The leading dash before Oběd marks a pause, GROUP becomes a Seminář
        // row, and the out-of-range 25:00 stays a note.
        assertEquals(
            listOf(
                listOf(RowKind.Lesson, "09:30", "10:15", "Kučera / Horáková"),
                listOf(RowKind.Pause, "13:00", "13:45", "Oběd"),
                listOf(RowKind.Group, "18:00", "19:00", "Seminář LAT"),
                listOf(RowKind.Note, null, null, "25:00–26:00 Pozdě"),
                listOf(RowKind.Note, null, null, "Parkování za sálem"),
            ),
            rows(days[1]),
        )
        assertTrue(days[2].rows.isEmpty())
    }

    @Test
    fun belongsToMatchesWholeNamesIgnoringCaseAndAccents() {
        assertTrue(ScheduleParser.belongsTo("Novák / Dvořáková", "novak"))
        assertTrue(ScheduleParser.belongsTo("Novák / Dvořáková", " DVOŘÁKOVÁ "))
        // Only whole names match, so the prefix "Ana" does not match "Anastázie".
        assertFalse(ScheduleParser.belongsTo("Anastázie / Kos", "Ana"))
        assertFalse(ScheduleParser.belongsTo("Novák / Dvořáková", " "))
    }

    @Test
    fun cancelUntilAWeekBeforeTheFirstDayAndMoveUntilTwoDaysBefore() {
        val today = Dates.todayKey()
        // Builds a model whose days lie the given numbers of days after today.
        fun model(vararg inDays: Long) = ScheduleModel().loaded("days", inDays.map { ScheduleDay(Dates.addDays(it, today)) })
        assertTrue(model(12, 7).canCancel)
        // The earliest day is only 6 days away, so cancelling is refused even though another day
        // is 9 days out.
        assertFalse(model(9, 6).canCancel)
        assertFalse(model().canCancel)
        assertTrue(model().canMove(Dates.addDays(2, today)))
        assertFalse(model().canMove(Dates.addDays(1, today)))
    }
}
