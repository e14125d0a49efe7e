package cz.brivanex.sal

/**
 * Entry names are stored in prefs and sent to the server as "known"/"topics", so they must equal
 * the server's keys. hall and lessons match the notification channels of the same names.
 */
enum class PushTopic(val title: String) {
    news("Oznámení klubu"),
    hall("Obsazený sál, zrušené tréninky, úklid"),
    lessons("Připomínka mé lekce"),
}
