/*
 * Keeps video players keyed by episode id, each built from the application context. syncPlayers
 * makes the pool match a list of ids: it releases and removes players whose ids are absent, then
 * prepares a paused player for each new id that has a non-blank URL. preparePlayer reuses an
 * existing entry, only seeking and requesting play, so that entry keeps its original URL.
 * putPlayer adopts an outside player, such as one returned by DramaPlayerHolder.takeControllers.
 */
package app.drama

import android.content.Context

class PlayerPool(
    context: Context,
) {
    private val appContext = context.applicationContext
    private val pool = LinkedHashMap<String, DramaVideoPlayer>()

    fun syncPlayers(
        episodeIds: List<String>,
        urlFor: (String) -> String,
        startFraction: (String) -> Float,
    ) {
        val keep = episodeIds.toSet()
        // The keys are copied into a list first, so entries are removed after iteration over the
        // map is finished rather than during it.
        val toPrune = pool.keys.filter { it !in keep }
        toPrune.forEach { key ->
            pool.remove(key)?.releasePlayer()
        }
        episodeIds.forEachIndexed { _, episodeId ->
            if (pool[episodeId] == null) {
                val url = urlFor(episodeId)
                if (url.isNotBlank()) {
                    preparePlayer(
                        id = episodeId,
                        url = url,
                        startFraction = startFraction(episodeId),
                        playRequested = false,
                    )
                }
            }
        }
    }

    fun preparePlayer(
        id: String,
        url: String,
        startFraction: Float,
        playRequested: Boolean,
    ) {
        if (url.isBlank()) return
        val player = pool[id]
        if (player == null) {
            val created = DramaVideoPlayer(appContext, url)
            created.ensurePlayer()
            if (startFraction > 0f) {
                created.seekToFraction(startFraction)
            }
            if (playRequested) {
                created.setPlayRequested(true)
            }
            // The LinkedHashMap keeps insertion order, so snapshotPlayers lists players in the
            // order they were created.
            pool[id] = created
        } else {
            if (startFraction > 0f) {
                player.seekToFraction(startFraction)
            }
            if (playRequested) {
                player.setPlayRequested(true)
            }
        }
    }

    fun snapshotPlayers(): Map<String, DramaVideoPlayer> {
        return pool.toMap()
    }

    fun releaseAll() {
        pool.values.forEach { player ->
            player.releasePlayer()
        }
        pool.clear()
    }

    fun release(id: String) {
        pool.remove(id)?.releasePlayer()
    }

    fun putPlayer(id: String, controller: DramaVideoPlayer) {
        val existing = pool[id]
        // The same instance is left in place; without this check, the next line would release the
        // player that is about to be stored.
        if (existing === controller) return
        pool.remove(id)?.releasePlayer()
        pool[id] = controller
    }

}
