/*
 * Unit checks on the admin data types: reading, changing and mapping Permissions, the preset each
 * role gets, AuditEntry labels, undo and detail lookup, training status text, and trainer window
 * titles. keys lists the six permission sections in the constructor's positional order, so value
 * lists line up with positional Permissions arguments.
 */
package cz.brivanex.sal

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AdminModelTest {
    private val keys = listOf("hall", "lessons", "schedule", "news", "users", "stats")

    @Test
    fun permissionsReadWriteAndMapEachKeyAndUnknownKeysGoToStats() {
        val rights = Permissions("all", "trainer", "edit", "view", "manage", "none")
        assertEquals(listOf("all", "trainer", "edit", "view", "manage", "none"), keys.map { rights[it] })
        // A key that is not one of the six reads as stats.
        assertEquals("none", rights["halls"])
        for (key in keys) {
            // with() returns a copy that differs from rights only at that key; rights itself keeps
            // every old value.
            val changed = rights.with(key, "x")
            assertEquals(key, "x", changed[key])
            assertEquals(key, "x", changed.asMap()[key])
            assertEquals(key, 1, keys.count { changed[it] != rights[it] })
        }
        // Writing an unknown key such as "stat" also lands in stats.
        assertEquals("view", rights.with("stat", "view").stats)
        assertEquals(keys.associateWith { rights[it] }, rights.asMap())
        assertEquals("none", rights.stats)
    }

    @Test
    fun presetsFollowRoleAndFitTheSheetsOptions() {
        assertEquals(Permissions("all", "all", "edit", "edit", "manage", "view"), Permissions.preset(Role.admin))
        assertEquals(Permissions("all", "view", "edit", "edit", "none", "view"), Permissions.preset(Role.manager))
        assertEquals(Permissions("own", "trainer", "view", "view", "none", "none"), Permissions.preset(Role.trainer))
        assertEquals(Permissions(), Permissions.preset(Role.viewer))
        // No role at all gets the same empty Permissions as viewer.
        assertEquals(Permissions(), Permissions.preset(null))
        assertEquals(keys.sorted(), Permissions.sections.map { it.key }.sorted())
        // Role.entries + null covers the missing role too; each preset value must be one of its
        // section's options, so the sheet can show it.
        for (role in Role.entries + null) for (section in Permissions.sections) {
            val value = Permissions.preset(role)[section.key]
            assertTrue("$role ${section.key}", section.options.any { it.first == value })
        }
    }

    @Test
    fun auditEntryLabelsUndoAndDetails() {
        val labels = mapOf(
            "booking.create" to "přidal/a", "booking.update" to "upravil/a", "booking.delete" to "smazal/a",
            "booking.rename" to "přejmenoval/a", "booking.clean" to "uklidil/a", "booking.undo" to "vrátil/a změnu",
            "lesson.move" to "lesson.move",
        )
        // Known booking actions get a label; any other action shows as it is.
        labels.forEach { (action, label) -> assertEquals(label, AuditEntry("t", action).actionLabel) }
        // Undo and clean entries cannot be undone; the other four can.
        assertEquals(
            listOf(false, false, true, true, true, true),
            listOf("booking.undo", "booking.clean", "booking.create", "booking.delete", "booking.update", "booking.rename")
                .map { AuditEntry("t", it).canUndo },
        )
        val entry = Json.decodeFromString<AuditEntry>(
            """{"timestamp":"t","details":{"title":"Seminář","count":3,"gone":null,"who":{"a":1},"list":[1]}}""",
        )
        assertEquals("Seminář", entry.detail("title"))
        assertEquals("3", entry.detail("count"))
        // detail() gives a primitive's content as text, so 3 reads "3", and null for JSON null,
        // objects, arrays and missing keys.
        for (name in listOf("gone", "who", "list", "date")) assertNull(name, entry.detail(name))
        assertNull(AuditEntry("t").detail("title"))
        assertEquals("", AuditEntry("t").actionLabel)
    }

    @Test
    fun trainingStatusLabelsAndStatusLine() {
        // An unknown status falls back to the running label.
        assertEquals(
            listOf("Začne", "Skončil", "Pozastaven", "Běží", "Běží"),
            listOf("upcoming", "finished", "paused", "active", "odloženo").map { TrainingStatus(it).getLabel() },
        )
        // Parts join with " · ": label, done count, remaining count, then the last date as weekday
        // name plus day and month.
        assertEquals("Běží · proběhlo 4 · zbývá 6 · poslední středa 4. 6.", statusText(TrainingStatus("active", 4, 6, "2025-06-04")))
        // Without counts only the label and the last date remain.
        assertEquals("Skončil · poslední pátek 3. 1.", statusText(TrainingStatus("finished", lastDate = "2025-01-03")))
        assertEquals("Pozastaven", statusText(TrainingStatus("paused")))
    }

    @Test
    fun windowTitlePrefersDateThenWeekday() {
        fun window(weekday: Int? = null, date: String? = null) = TrainerWindow("w", "10:00", "12:00", weekday = weekday, date = date)
        // A set date wins over the weekday.
        assertEquals("Středa 4. 6.", windowTitle(window(weekday = 1, date = "2025-06-04")))
        assertEquals("Každé úterý", windowTitle(window(weekday = 2)))
        assertEquals("Každé pondělí", windowTitle(window()))
        // An out-of-range weekday yields an empty day name after "Každé " rather than failing.
        assertEquals("Každé ", windowTitle(window(weekday = 9)))
    }
}
