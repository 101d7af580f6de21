/*
 * Binds an episode to an action, giving a no-argument function that runs it.
 */
package app.drama.ui

import app.drama.DramaEpisode

internal class ItemActionRunner(
    private val action: (DramaEpisode) -> Unit,
    private val item: DramaEpisode,
) : () -> Unit {

    private fun runAction() {
        action(item)
    }

    override fun invoke() {
        runAction()
    }
}
