package cz.brivanex.sal

/** Výchozí obnovení appky: nedělá nic. */
internal suspend fun localRefreshApp() {}
