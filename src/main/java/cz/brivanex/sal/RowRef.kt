package cz.brivanex.sal

/** Odkaz na řádek rozpisu i s jeho datem. */
internal data class RowRef(val day: ScheduleDay, val row: ScheduleRow)
