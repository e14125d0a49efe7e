package cz.brivanex.sal

/** Stav tréninku jedním řádkem, např. „Běží · proběhlo 4 · zbývá 6 · poslední středa 4. 6.". */
internal fun statusText(status: TrainingStatus): String = listOfNotNull(
    status.getLabel(),
    status.heldLessons?.let { "proběhlo $it" },
    status.remainingLessons?.let { "zbývá $it" },
    status.lastDate?.let { "poslední ${Dates.dayTitle(it)}" },
).joinToString(" · ")
