/*
 * Wraps one ExoPlayer for a single video URL, drawing onto a TextureView and exposing status, size
 * and progress as Compose state. Requests to play, seek or change speed can arrive before the
 * player, the surface or the duration exists; they are stored in fields and replayed when the
 * player reaches STATE_READY or a surface appears. A daemon thread fills the shared cache block by
 * block through VideoCacheManager, and seeks and scrubbing tell that manager to cancel and later
 * reset its writers. releasePlayer stops the thread and frees the player and surface; ensurePlayer
 * can build them again later.
 */
package app.drama

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.InterruptedIOException

class DramaVideoPlayer(
    context: Context,
    private val url: String
) {
    private val appContext = context.applicationContext

    private var player: ExoPlayer? = null
    private var textureView: TextureView? = null
    private var surface: Surface? = null
    /**
     * Set on the first STATE_READY; speed changes made before that are only stored.
     */
    private var ready = false
    /**
     * What the caller wants, apart from visibility and surface; applyPlayWhenReady combines all
     * three.
     */
    private var playRequested = false
    /**
     * Seeks asked for before the player or duration exist. pendingSeekMs wins over pendingFraction
     * when both are set.
     */
    private var pendingSeekMs: Int? = null
    private var pendingFraction: Float? = null
    private var playbackSpeed: Float = 1f
    /**
     * Speed last pushed to the player, so applyPlaybackSpeed skips repeats.
     */
    private var appliedSpeed: Float = 1f
    private var cacheThread: Thread? = null
    @Volatile
    private var cacheWriter: CacheWriter? = null
    @Volatile
    private var cacheRunning = true
    @Volatile
    private var cachedProgress = 0f
    private var scrubbing = false
    private var seekPending = false
    private var visible = true

    var status by mutableStateOf("空闲")
        private set
    var frameRendered by mutableStateOf(false)
        private set
    var durationMs = 0
        private set
    var bufferedFraction by mutableFloatStateOf(0f)
        private set
    var videoWidth by mutableStateOf(0)
        private set
    var videoHeight by mutableStateOf(0)
        private set
    var onCompleted: (() -> Unit)? = null

    /**
     * Runs on the cache thread. It walks forward through the file, skipping ranges already cached
     * and writing missing ones in chunks of at most BLOCK_LENGTH. It stops at the known end of
     * content, on a zero cached-length answer, on failure or interruption, or once cacheRunning is
     * cleared.
     */
    private fun cacheWorker(factory: CacheDataSource.Factory, uri: Uri) {
        val dataSource = factory.createDataSourceForDownloading()
        val buffer = ByteArray(128 * 1024)
        var position = 0L
        try {
            while (cacheRunning) {
                // Blocks until the manager allows background caching, so this thread stays out of
                // the way of playback loads.
                VideoCacheManager.awaitIdle()
                if (!cacheRunning) break
                val contentLength = VideoCacheManager.getContentLength(url)
                if (contentLength > 0 && position >= contentLength) {
                    cachedProgress = 1f
                    break
                }
                // With no known length, MAX_VALUE lets the cached-length query run to whatever end
                // the cache knows.
                val remaining = if (contentLength > 0) contentLength - position else Long.MAX_VALUE
                val cached = VideoCacheManager.getCachedLength(url, position, remaining)
                // A positive answer is the cached run starting at position; it is skipped without
                // network access.
                if (cached > 0) {
                    position += cached
                    updateCachedProgress()
                    continue
                }
                if (cached == 0L) break
                // A negative answer is taken as the length of the uncached run. For example,
                // -2,000,000 gives a read of 524288 bytes, and the rest is handled on later
                // passes.
                val readLength = minOf(-cached, BLOCK_LENGTH)
                val writer = CacheWriter(
                    dataSource,
                    DataSpec(uri, position, readLength),
                    buffer
                ) { _, _, _ ->
                    updateCachedProgress()
                }
                // Published so releasePlayer can cancel a blocking cache() call from another
                // thread.
                cacheWriter = writer
                VideoCacheManager.addWriter(writer)
                // Every branch removes the writer from the manager before leaving, so the manager
                // never keeps a finished writer.
                val cancelled = try {
                    writer.cache()
                    VideoCacheManager.removeWriter(writer)
                    cacheWriter = null
                    false
                } catch (interrupted: InterruptedIOException) {
                    VideoCacheManager.removeWriter(writer)
                    cacheWriter = null
                    true
                } catch (interrupted: InterruptedException) {
                    VideoCacheManager.removeWriter(writer)
                    cacheWriter = null
                    break
                } catch (error: Exception) {
                    Log.w(TAG, "缓存失败", error)
                    VideoCacheManager.removeWriter(writer)
                    cacheWriter = null
                    break
                } catch (throwable: Throwable) {
                    VideoCacheManager.removeWriter(writer)
                    cacheWriter = null
                    throw throwable
                }
                updateCachedProgress()
                if (!cacheRunning) break
                // After a cancel, or while the manager is cancelling, position stays put; the next
                // pass asks the cache again and skips whatever did get written.
                if (!cancelled && !VideoCacheManager.isCancelling()) {
                    position += readLength
                }
            }
            cacheWriter = null
        } catch (interrupted: InterruptedException) {
            cacheWriter = null
        } finally {
            cacheWriter = null
            runCatching { dataSource.close() }
        }
    }

    /**
     * Builds the player if needed and routes its video to this view's surface. If the view already
     * has a SurfaceTexture, the listener is called by hand, because the callback will not fire
     * again for a texture that already exists.
     */
    fun bindTextureView(textureView: TextureView) {
        ensurePlayer()
        this.textureView = textureView
        val surfaceListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: android.graphics.SurfaceTexture,
                width: Int,
                height: Int
            ) {
                setSurface(Surface(surface))
                // When hidden, the Surface is kept but detached from the player, so
                // setVisible(true) can attach it again without a new texture.
                if (!visible) {
                    player?.clearVideoSurface()
                    textureView.visibility = View.GONE
                    return
                }
                textureView.post { refreshTransform() }
            }

            override fun onSurfaceTextureDestroyed(surface: android.graphics.SurfaceTexture): Boolean {
                // Only the view still bound here may clear the surface; a stale view being torn
                // down must not detach the one that replaced it.
                if (this@DramaVideoPlayer.textureView === textureView) {
                    clearSurface()
                    this@DramaVideoPlayer.textureView = null
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureSizeChanged(
                surface: android.graphics.SurfaceTexture,
                width: Int,
                height: Int
            ) {
                refreshTransform()
            }

            override fun onSurfaceTextureUpdated(surface: android.graphics.SurfaceTexture) = Unit
        }
        textureView.surfaceTextureListener = surfaceListener
        if (textureView.isAvailable) {
            textureView.surfaceTexture?.let {
                surfaceListener.onSurfaceTextureAvailable(it, textureView.width, textureView.height)
            }
        }
        if (!visible) {
            textureView.visibility = View.GONE
        }
    }

    /**
     * Does nothing if the view was never bound here or was replaced, so detaching an old view
     * leaves the current one playing.
     */
    fun detachTextureView(textureView: TextureView) {
        if (textureView.surfaceTextureListener == null || this.textureView !== textureView) return
        textureView.surfaceTextureListener = null
        clearSurface()
        this.textureView = null
    }

    /**
     * Releases any earlier Surface first. A surface set before the player exists is kept and
     * attached by ensurePlayer.
     */
    private fun setSurface(surface: Surface) {
        clearSurface()
        this.surface = surface
        player?.setVideoSurface(surface)
        applyPlayWhenReady()
    }

    private fun clearSurface() {
        player?.clearVideoSurface()
        surface?.release()
        surface = null
    }

    /**
     * Idempotent. Keeps about 1 to 30 seconds of media buffered and starts playback after 150 ms,
     * or 100 ms after a rebuffer. If the cache factory cannot be built, playback goes straight to
     * the network and no cache thread starts.
     */
    fun ensurePlayer() {
        if (player != null) return
        val bufferSettings = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                1_000,
                30_000,
                150,
                100
            )
            .setBackBuffer(10_000, true)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        val cacheFactory = runCatching { VideoCacheManager.getDataSourceFactory(appContext) }
            .onFailure { Log.w(TAG, "缓存初始化失败", it) }
            .getOrNull()
        val builder = ExoPlayer.Builder(appContext)
            .setLoadControl(bufferSettings)
        if (cacheFactory != null) {
            builder.setMediaSourceFactory(DefaultMediaSourceFactory(cacheFactory))
        }
        val exoPlayer = builder.build()
        // Passing true lets the player handle audio focus itself.
        exoPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(),
            true
        )
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        // CLOSEST_SYNC lands seeks on a keyframe, which is quicker than seeking to the exact
        // frame.
        exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        exoPlayer.addListener(listener)
        exoPlayer.prepare()
        player = exoPlayer
        surface?.let { exoPlayer.setVideoSurface(it) }
        if (playRequested) {
            applyPlayWhenReady()
        }
        // Caching starts only after the player is set up, and at most one thread runs per
        // instance.
        cacheFactory?.let { startCaching(it) }
    }

    fun preload() {
        ensurePlayer()
    }

    private fun startCaching(cacheFactory: CacheDataSource.Factory) {
        if (cacheThread != null || url.isBlank()) return
        cacheRunning = true
        val uri = Uri.parse(url)
        val worker = Thread(
            { cacheWorker(cacheFactory, uri) },
            "drama-cache"
        )
        worker.isDaemon = true
        cacheThread = worker
        worker.start()
    }

    private fun updateCachedProgress() {
        val cached = VideoCacheManager.getCachedRatio(url)
        if (cached > cachedProgress) {
            cachedProgress = cached
        }
    }

    /**
     * Turning play off takes effect at once. Turning it on still waits for visibility and a
     * surface.
     */
    fun setPlayRequested(requested: Boolean) {
        playRequested = requested
        if (requested) {
            applyPlayWhenReady()
        } else {
            player?.playWhenReady = false
        }
        updateStatus()
    }

    fun setVisible(isVisible: Boolean) {
        // Even with no change, the visibility is pushed again to the view, in case it was changed
        // elsewhere.
        if (visible == isVisible) {
            textureView?.visibility = if (isVisible) View.VISIBLE else View.GONE
            return
        }
        visible = isVisible
        val view = textureView ?: return
        if (isVisible) {
            view.visibility = View.VISIBLE
            val currentSurface = surface
            if (currentSurface != null) {
                player?.setVideoSurface(currentSurface)
            } else if (view.isAvailable) {
                view.surfaceTexture?.let { setSurface(Surface(it)) }
            }
            applyPlayWhenReady()
            view.post { refreshTransform() }
        } else {
            player?.clearVideoSurface()
            view.setTransform(Matrix())
            view.scaleX = 1f
            view.scaleY = 1f
            view.translationY = 0f
            view.visibility = View.GONE
        }
    }

    /**
     * With no player, a pending seek of 0 is stored; applyPendingSeekTo clears it without seeking,
     * since a new player starts at 0 anyway.
     */
    fun restart() {
        playRequested = true
        startPending = true
        val exoPlayer = player ?: run {
            pendingSeekMs = 0
            return
        }
        seekPlayer(exoPlayer, 0L)
        applyPlayWhenReady()
    }

    /**
     * Truncates, so 59,999 ms reports 59 s.
     */
    fun getPositionSeconds(): Int = (currentPositionMs() / 1000L).toInt().coerceAtLeast(0)

    /**
     * After restart, reports 0 until the position is between 1 ms and 400 ms before the end. For
     * example, with a duration of 60,000 ms, a stale 59,800 from before the seek still gives 0,
     * while 120 clears startPending.
     */
    fun getPlaybackFraction(): Float {
        if (durationMs <= 0) return 0f
        val player = player ?: return 0f
        val positionMs = player.currentPosition.toInt()
        if (startPending) {
            if (positionMs in 1 until (durationMs - 400)) {
                startPending = false
            } else {
                return 0f
            }
        }
        return (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    }

    private var startPending = false

    /**
     * The bar shows the larger of the cached ratio and the player's buffer ahead, and Compose
     * state is only written when that value changes.
     */
    fun updateBufferedProgress() {
        val cachedRatio = VideoCacheManager.getCachedRatio(url)
        if (cachedRatio > cachedProgress) {
            cachedProgress = cachedRatio
        }
        val playerBuffered = player?.let {
            if (durationMs > 0) {
                (it.bufferedPosition.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
            } else {
                0f
            }
        } ?: 0f
        val newFraction = maxOf(cachedProgress, playerBuffered)
        if (newFraction == bufferedFraction) return
        bufferedFraction = newFraction
    }

    fun refreshTransform() {
        textureView?.setTransform(Matrix())
    }

    /**
     * Zero or negative targets are ignored. With a known duration the target is clamped: with a
     * 60,000 ms duration, 70,000 becomes 59,999.
     */
    fun seekTo(positionMs: Int) {
        if (positionMs <= 0) return
        pendingFraction = null
        val exoPlayer = player
        if (exoPlayer == null) {
            pendingSeekMs = positionMs
            return
        }
        pendingSeekMs = null
        val safePositionMs = if (durationMs > 0) {
            positionMs.coerceAtMost((durationMs - 1).coerceAtLeast(0))
        } else {
            positionMs
        }
        seekPlayer(exoPlayer, safePositionMs.toLong())
    }

    /**
     * With a player and a 60,000 ms duration, 0.25 seeks to 15,000 ms. Otherwise the fraction
     * waits until STATE_READY supplies the duration.
     */
    fun seekToFraction(fraction: Float) {
        val target = fraction.coerceIn(0f, 1f)
        pendingSeekMs = null
        val exoPlayer = player
        if (exoPlayer != null && durationMs > 0) {
            pendingFraction = null
            val ms = (durationMs * target).toLong()
            seekPlayer(exoPlayer, ms)
            return
        }
        pendingFraction = target
    }

    fun hasPlayer(): Boolean = player != null

    /**
     * Prefers a positive live position, then a positive pending seek, then the player's position,
     * and only without a player the fraction estimate, so the reported time does not jump back to
     * 0 while a seek is still waiting.
     */
    private fun currentPositionMs(): Long {
        val exoPlayer = player
        if (exoPlayer != null && exoPlayer.currentPosition > 0L) {
            return exoPlayer.currentPosition
        }
        pendingSeekMs?.let { pending ->
            if (pending > 0) return pending.toLong()
        }
        return if (exoPlayer != null) {
            exoPlayer.currentPosition.coerceAtLeast(0L)
        } else {
            val fraction = pendingFraction
            if (fraction != null && durationMs > 0) {
                (durationMs * fraction).toLong()
            } else {
                0L
            }
        }
    }

    /**
     * Starting a scrub cancels the cache writers. Ending it resets them at once unless a seek
     * outside the buffer is still loading; in that case STATE_READY does the reset.
     */
    fun setScrubbing(enabled: Boolean) {
        val exoPlayer = player ?: return
        if (scrubbing == enabled) return
        scrubbing = enabled
        if (enabled) {
            VideoCacheManager.cancelAll()
        } else if (!seekPending) {
            VideoCacheManager.scheduleReset()
        }
        // exoPlayer.setScrubbingModeEnabled(enabled) exists from media3 1.8; 1.5.1 is served, and
        // its seeks already use CLOSEST_SYNC (set in ensurePlayer).
    }

    fun setPlaybackSpeed(speed: Float) {
        playbackSpeed = speed
        if (ready) {
            applyPlaybackSpeed()
        }
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val exoPlayer = player ?: return
            updateStatus()
            when (playbackState) {
                Player.STATE_READY -> {
                    ready = true
                    applyPlaybackSpeed()
                    val duration = exoPlayer.duration
                    // An unknown duration (C.TIME_UNSET is negative) is kept as 0, which turns off
                    // fraction math and clamping.
                    durationMs = if (duration > 0) duration.toInt() else 0
                    if (seekPending) {
                        seekPending = false
                        VideoCacheManager.scheduleReset()
                    }
                    // The pending seek runs before play is enabled, so playback does not briefly
                    // start at the old position.
                    applyPendingSeekTo(exoPlayer)
                    applyPlayWhenReady()
                }
                Player.STATE_ENDED -> {
                    // Cleared so that a later surface or visibility change does not start playback
                    // again after the end.
                    playRequested = false
                    onCompleted?.invoke()
                }
            }
            updateStatus()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            updateStatus()
        }

        override fun onRenderedFirstFrame() {
            frameRendered = true
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val aspect = computeVideoAspect(videoSize) ?: return
            videoWidth = aspect.first
            videoHeight = aspect.second
            refreshTransform()
        }
    }

    /**
     * Missing visibility or surface only holds playback back and leaves playWhenReady as it is;
     * only a cleared request turns it off.
     */
    private fun applyPlayWhenReady() {
        val exoPlayer = player ?: return
        if (!playRequested || !visible || surface == null) {
            if (!playRequested) {
                exoPlayer.playWhenReady = false
            }
            return
        }
        applyPendingSeekTo(exoPlayer)
        exoPlayer.playWhenReady = true
    }

    private fun applyPendingSeekTo(exoPlayer: ExoPlayer) {
        val pendingMs = pendingSeekMs ?: pendingFraction?.let { fraction ->
            if (durationMs > 0) (durationMs * fraction).toInt() else null
        } ?: return
        pendingSeekMs = null
        pendingFraction = null
        if (pendingMs > 0) {
            seekPlayer(exoPlayer, pendingMs.toLong())
        }
    }

    /**
     * For example, with position 5,000 and buffered 12,000, a seek to 8,000 lands inside the
     * buffer and the cache writers are reset at once. A seek to 20,000 sets seekPending, and the
     * reset waits for STATE_READY.
     */
    private fun seekPlayer(exoPlayer: ExoPlayer, positionMs: Long) {
        val buffered = Math.min(exoPlayer.currentPosition, exoPlayer.bufferedPosition)
        val bufferedEnd = maxOf(exoPlayer.currentPosition, exoPlayer.bufferedPosition)
        val insideBuffer = positionMs in buffered..bufferedEnd
        VideoCacheManager.cancelAll()
        exoPlayer.seekTo(positionMs)
        if (insideBuffer) {
            seekPending = false
            VideoCacheManager.scheduleReset()
        } else {
            seekPending = true
        }
    }

    private fun updateStatus() {
        val exoPlayer = player
        status = when {
            exoPlayer == null -> "空闲"
            exoPlayer.playbackState == Player.STATE_BUFFERING -> "缓冲中"
            exoPlayer.playbackState == Player.STATE_ENDED -> "播放完毕"
            exoPlayer.isPlaying -> "播放中"
            exoPlayer.playbackState == Player.STATE_READY -> "暂停"
            else -> "空闲"
        }
    }

    private fun applyPlaybackSpeed() {
        val exoPlayer = player ?: return
        if (playbackSpeed == appliedSpeed) return
        exoPlayer.playbackParameters = PlaybackParameters(playbackSpeed)
        appliedSpeed = playbackSpeed
    }

    /**
     * cacheRunning is cleared before the writer is cancelled and the thread interrupted, so the
     * worker leaves its loop instead of retrying the cancelled range. Speed and readiness are
     * reset so a rebuilt player applies the stored speed again.
     */
    fun releasePlayer() {
        onCompleted = null
        cacheRunning = false
        seekPending = false
        cacheWriter?.cancel()
        cacheThread?.interrupt()
        cacheWriter = null
        cacheThread = null
        clearSurface()
        textureView?.surfaceTextureListener = null
        textureView = null
        player?.removeListener(listener)
        player?.release()
        player = null
        ready = false
        appliedSpeed = 1f
        scrubbing = false
        frameRendered = false
    }

    private companion object {
        const val TAG = "DramaVideoCache"

        // Largest byte range fetched by one cache writer
        const val BLOCK_LENGTH = 524288L
    }
}
