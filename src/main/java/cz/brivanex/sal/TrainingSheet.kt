/*
 * Bottom sheet for adding or editing a weekly recurring training. Each field lives in a remembered
 * state seeded once from training, or from defaults for a new one; the section composables edit
 * those states, and the action button turns them into one payload map for trainingSheetSave.
 * working is set before the save is launched and error shows inside the sheet. Deletion of an
 * existing training goes through a confirm dialog to deleteTraining.
 */
package cz.brivanex.sal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/**
 * Přidání ([training] null) nebo úprava pravidelného tréninku včetně smazání. [onDone] dostane
 * zprávu po uložení nebo smazání.
 */
@Composable
internal fun TrainingSheet(training: RecurringTraining?, onDismiss: () -> Unit, onDone: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition, but used only as the initial value of the remembered date
    // states below.
    val today = Dates.todayKey()
    val title = remember { mutableStateOf(training?.title.orEmpty()) }
    val alternateTitle = remember { mutableStateOf(training?.alternateTitle.orEmpty()) }
    val trainer = remember { mutableStateOf(training?.trainer.orEmpty()) }
    // A new training starts on weekday 1, from 17:00 to 18:00, with a course length of 10 lessons.
    val weekday = remember { mutableIntStateOf(training?.weekday ?: 1) }
    val start = remember { mutableStateOf(training?.start ?: "17:00") }
    val end = remember { mutableStateOf(training?.end ?: "18:00") }
    // A training counts as a course exactly when it has a lessonCount.
    val isCourse = remember { mutableStateOf(training?.lessonCount != null) }
    // True when there is a validUntil, or a validFrom without a lessonCount; for a course
    // validFrom belongs to the course, so validFrom with lessonCount 10 alone gives false.
    val hasPeriod = remember { mutableStateOf(training?.validUntil != null || (training?.validFrom != null && training.lessonCount == null)) }
    // Dates default to today so that switching a period or pause on already has a value to send.
    val validFrom = remember { mutableStateOf(training?.validFrom ?: today) }
    val validUntil = remember { mutableStateOf(training?.validUntil ?: today) }
    val lessonCount = remember { mutableIntStateOf(training?.lessonCount ?: 10) }
    val isPaused = remember { mutableStateOf(training?.pausedFrom != null) }
    val pausedFrom = remember { mutableStateOf(training?.pausedFrom ?: today) }
    val pausedUntil = remember { mutableStateOf(training?.pausedUntil ?: today) }
    val working = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val deleting = remember { mutableStateOf(false) }
    // The payload sends validFrom for a period or course, validUntil only for a period that is not
    // a course, and lessonCount only for a course; a course with hasPeriod also on sends validFrom
    // and lessonCount but no validUntil. Blank alternate title or trainer go as null, and key is
    // null for a new training.
    BrandSheet(
        title = if (training == null) "Nový trénink" else "Upravit trénink",
        subtitle = "Opakuje se každý týden",
        onDismiss = onDismiss,
        actionLabel = if (training == null) "Přidat trénink" else "Uložit",
        enabled = title.value.isNotBlank(),
        loading = working.value,
        onAction = {
            working.value = true
            val payload = mapOf(
                "key" to training?.key,
                "title" to title.value.trim(),
                "alternateTitle" to alternateTitle.value.trim().ifEmpty { null },
                "trainer" to trainer.value.trim().ifEmpty { null },
                "weekday" to weekday.intValue,
                "start" to start.value,
                "end" to end.value,
                "validFrom" to validFrom.value.takeIf { hasPeriod.value || isCourse.value },
                "validUntil" to validUntil.value.takeIf { hasPeriod.value && !isCourse.value },
                "lessonCount" to lessonCount.intValue.takeIf { isCourse.value },
                "pausedFrom" to pausedFrom.value.takeIf { isPaused.value },
                "pausedUntil" to pausedUntil.value.takeIf { isPaused.value },
            )
            scope.launch { trainingSheetSave(training, payload, onDone, error, working) }
        },
    ) {
        // Each section gets only the states it edits; the column functions return content that is
        // invoked with the sheet's scope.
        with(TrainingSheetContent(title, alternateTitle, trainer)) { invoke() }
        TrainingSheetWeekdayColumn(weekday, start, end)(this)
        TrainingSheetPeriodColumn(training, hasPeriod, isCourse, validFrom, validUntil, lessonCount)(this)
        TrainingSheetPauseColumn(isPaused, pausedFrom, pausedUntil)(this)
        // Only an existing training can be deleted; the button just opens the confirm dialog.
        if (training != null) DangerButton("Smazat trénink") { deleting.value = true }
        error.value?.let { ErrorBanner(it) }
    }
    if (training != null && deleting.value) {
        // Confirming launches deleteTraining with the same onDone and error the sheet uses.
        ConfirmDialog(
            title = "Smazat trénink?",
            message = "„${training.title}“ zmizí z kalendáře ve všech týdnech.",
            action = "Smazat",
            onDismiss = { deleting.value = false },
            onConfirm = { scope.launch { deleteTraining(training, onDone, error) } },
        )
    }
}
