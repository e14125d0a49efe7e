package cz.brivanex.sal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Plné obnovení: session, rozvrh i info se načítají paralelně. */
internal suspend fun CoroutineScope.refreshAll(
    session: SessionModel,
    schedule: ScheduleModel,
    info: InfoModel,
) {
    // This returns before the loads finish; the caller's scope waits for them.
    launch { session.refresh() }
    launch { schedule.load() }
    launch { info.load() }
}
