/*
 * Holds one access level per app section as a plain string and never changes in place: with
 * returns a changed copy. The companion lists each section's allowed levels with display labels
 * and builds starting levels from a role.
 */
package cz.brivanex.sal

import kotlinx.serialization.Serializable

@Serializable
data class Permissions(
    val hall: String = "view",
    val lessons: String = "view",
    val schedule: String = "view",
    val news: String = "view",
    val users: String = "none",
    val stats: String = "none",
) {
    /**
     * Any key outside the first five, including a typo, reads stats.
     */
    operator fun get(key: String): String = when (key) {
        "hall" -> hall; "lessons" -> lessons; "schedule" -> schedule; "news" -> news
        "users" -> users; else -> stats
    }

    /**
     * An unrecognised key overwrites stats, so callers must pass one of the six section keys.
     */
    fun with(key: String, value: String): Permissions = when (key) {
        "hall" -> copy(hall = value); "lessons" -> copy(lessons = value); "schedule" -> copy(schedule = value)
        "news" -> copy(news = value); "users" -> copy(users = value); else -> copy(stats = value)
    }

    fun asMap(): Map<String, String> = mapOf(
        "hall" to hall, "lessons" to lessons, "news" to news,
        "schedule" to schedule, "stats" to stats, "users" to users,
    )

    companion object {
        // Each option pairs a stored level with its label. Every constructor default and preset
        // value appears among its section's options.
        val sections = listOf(
            Section("hall", "Kalendář sálu", listOf("view" to "Vidí", "own" to "Přidává své", "all" to "Upravuje vše")),
            Section("lessons", "Lekce", listOf("none" to "Nevidí", "view" to "Vidí trenéry", "trainer" to "Vlastní kalendář", "all" to "Spravuje všechny")),
            Section("schedule", "Rozpis", listOf("view" to "Vidí", "edit" to "Upravuje")),
            Section("news", "Info (oznámení)", listOf("view" to "Vidí", "edit" to "Přidává a upravuje")),
            Section("users", "Uživatelé", listOf("none" to "Nevidí", "manage" to "Spravuje")),
            Section("stats", "Přehled a historie", listOf("none" to "Nevidí", "view" to "Vidí")),
        )

        // Arguments follow declaration order: hall, lessons, schedule, news, users, stats. So
        // trainer gets hall own and lessons trainer, and a null or any other role gets the
        // defaults.
        fun preset(role: Role?): Permissions = when (role) {
            Role.admin -> Permissions("all", "all", "edit", "edit", "manage", "view")
            Role.manager -> Permissions("all", "view", "edit", "edit", "none", "view")
            Role.trainer -> Permissions("own", "trainer", "view", "view", "none", "none")
            else -> Permissions()
        }
    }

    data class Section(val key: String, val label: String, val options: List<Pair<String, String>>)
}
