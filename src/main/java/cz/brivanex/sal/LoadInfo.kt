package cz.brivanex.sal

/** Načte tabulku přehledů. */
internal suspend fun loadInfo(info: InfoModel) = info.load()
