package cz.brivanex.sal

/** Druh řádku v rozpisu. */
enum class RowKind { Pause, Group, Lesson, Note }
