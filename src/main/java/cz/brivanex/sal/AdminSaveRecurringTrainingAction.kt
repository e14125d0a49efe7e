package cz.brivanex.sal

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Carries two groups of state: the *State fields and the local* fields. refreshTrigger and
 * localMaxParticipants are MutableIntState, not MutableState. training, scope and onSave are fixed
 * per instance.
 */
class AdminSaveRecurringTrainingAction(
    private val training: RecurringTraining,
    private val scope: CoroutineScope,
    private val trainingTypeState: MutableState<*>,
    private val daysState: MutableState<*>,
    private val startTimeState: MutableState<*>,
    private val endTimeState: MutableState<*>,
    private val maxParticipantsState: MutableState<*>,
    private val autoCreateWeeksState: MutableState<*>,
    private val refreshTrigger: MutableIntState,
    private val localTrainingType: MutableState<*>,
    private val localDays: MutableState<*>,
    private val localStartTime: MutableState<*>,
    private val localEndTime: MutableState<*>,
    private val localMaxParticipants: MutableIntState,
    private val localAutoCreateWeeks: MutableState<*>,
    private val localAutoPublishEnabled: MutableState<*>,
    private val localAutoPublishDaysBefore: MutableState<*>,
    private val onSave: (Any?) -> Any?,
    private val localSaving: MutableState<*>,
) : () -> Any? {
    /**
     * Every argument is passed by name, so reordering the constructor parameters cannot silently
     * swap two states of the same type.
     */
    override fun invoke(): Any? = adminSaveRecurringTraining(
        training = training,
        scope = scope,
        trainingTypeState = trainingTypeState,
        daysState = daysState,
        startTimeState = startTimeState,
        endTimeState = endTimeState,
        maxParticipantsState = maxParticipantsState,
        autoCreateWeeksState = autoCreateWeeksState,
        refreshTrigger = refreshTrigger,
        localTrainingType = localTrainingType,
        localDays = localDays,
        localStartTime = localStartTime,
        localEndTime = localEndTime,
        localMaxParticipants = localMaxParticipants,
        localAutoCreateWeeks = localAutoCreateWeeks,
        localAutoPublishEnabled = localAutoPublishEnabled,
        localAutoPublishDaysBefore = localAutoPublishDaysBefore,
        onSave = onSave,
        localSaving = localSaving,
    )
}
