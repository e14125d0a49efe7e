package cz.brivanex.sal

import android.content.Context
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Jedno kolo obnovy: modely načte postupně (rozvrh, sál, info), kontrolu aktualizací spustí
 *  paralelně a widget obnoví jen tehdy, když neběží prohlídka ([Tour]). Chyba při obnově
 *  widgetu se ignoruje. */
internal suspend fun CoroutineScope.refreshListsAndWidget(
    schedule: ScheduleModel,
    hall: HallModel,
    info: InfoModel,
    context: Context,
) {
    // Each load finishes before the next starts.
    schedule.load()
    hall.load()
    info.load()
    launch { Updates.check() }
    // The launched update check keeps running even when this returns early.
    if (Tour.isActive) return
    runCatching { HallWidget().updateAll(context) }
}
