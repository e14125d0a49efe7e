package cz.brivanex.sal

/** Načte rozvrh. */
internal suspend fun loadSchedule(schedule: ScheduleModel) = schedule.load()
