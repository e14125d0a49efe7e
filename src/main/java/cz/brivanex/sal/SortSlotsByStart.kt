package cz.brivanex.sal

/** Seřadí sloty chronologicky podle začátku. */
internal fun sortSlotsByStart(slots: List<LessonSlot>): List<LessonSlot> =
    slots.sortedBy { it.start }
