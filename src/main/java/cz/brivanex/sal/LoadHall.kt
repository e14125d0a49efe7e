package cz.brivanex.sal

/** Načte přehled sálu. */
internal suspend fun loadHall(hall: HallModel) = hall.load()
