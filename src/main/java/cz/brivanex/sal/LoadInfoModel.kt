/*
 * Delegates to InfoModel.load and suspends until that call returns.
 */
package cz.brivanex.sal

private suspend fun loadInfoModel(model: InfoModel) {
    model.load()
}
