package cz.brivanex.sal

/** Den v rozpisu trenéra. */
data class ScheduleDay(val dateKey: String?, val rows: MutableList<ScheduleRow> = mutableListOf())
