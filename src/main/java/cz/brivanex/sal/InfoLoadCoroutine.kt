package cz.brivanex.sal

/**
 * Suspends until load finishes, and exceptions from load reach the caller unchanged.
 */
private suspend fun InfoLoadCoroutine(model: InfoModel) {
    model.load()
}
