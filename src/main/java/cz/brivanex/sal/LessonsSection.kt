package cz.brivanex.sal

// Sekce lekcí s titulkem pro zobrazení.
enum class LessonsSection(val title: String) {
    /**
     * Display order follows declaration order wherever entries or ordinal are used.
     */
    Trainers("Trenéři"),
    Schedule("Externí trenér"),
}
