/*
 * Orders recurring trainings ascending by start, using compareValues.
 */
package cz.brivanex.sal

import java.util.Comparator

class AdminTrainingsStartComparator : Comparator<RecurringTraining> {
    override fun compare(a: RecurringTraining, b: RecurringTraining): Int =
        compareValues(a.start, b.start)
}
