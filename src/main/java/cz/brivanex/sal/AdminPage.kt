/*
 * Lists the admin sections, each with the Czech title to display for it.
 */
package cz.brivanex.sal

/** Stránky administrace. */
enum class AdminPage(val title: String) {
    Bookings("Akce"),
    Trainings("Pravidelné tréninky"),
    Holidays("Prázdniny"),
    Schedule("Rozpis"),
    Requests("Žádosti z rozpisu"),
    Users("Uživatelé"),
    History("Historie změn"),
}
