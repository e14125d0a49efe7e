package cz.brivanex.sal

// Prvky, na které průvodce ukazuje.
enum class TourTarget { HallStatus, CalendarCard, DayCard, Lessons, ScheduleMine, Info, Notifications, Partner }
