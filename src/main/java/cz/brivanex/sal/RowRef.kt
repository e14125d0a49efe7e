package cz.brivanex.sal

/** Odkaz na řádek rozpisu i s jeho datem. */
private data class RowRef(val day: ScheduleDay, val row: ScheduleRow)
