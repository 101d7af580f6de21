/*
 * Fetches the channel list through the session service and maps the outcome to a LoadResult:
 * network failure, business error, empty mapping or success. Channels are cached before success is
 * returned. TabCache is marked loaded after every finished attempt, but not when the coroutine is
 * cancelled.
 */
package app.drama.ui

import api.ApiCalls
import api.ServiceLocator
import app.home.HomeChannelSource
import kotlin.coroutines.cancellation.CancellationException

object DramaListLoader {
    suspend fun load(): LoadResult {
        var cancelled = false
        try {
            val envelope = runCatching {
                ServiceLocator.getSessionService().fetchChannels()
            }.getOrElse { err ->
                if (err is CancellationException) throw err
                return LoadResult.NetworkError(ApiCalls.errorMessage(err, "加载失败"))
            }
            if (!envelope.isSuccess()) {
                // Blank error text becomes null.
                return LoadResult.BizError(envelope.getErrorText().takeIf { !it.isBlank() })
            }
            @Suppress("UNCHECKED_CAST")
            val rawList = (envelope.data as List<Any?>?)
                ?: emptyList<Any?>()
            HomeChannelSource.hasNoChannels(rawList)
            val channels = HomeChannelSource.getChannelsOrDefault(rawList)
            if (channels.isEmpty()) return LoadResult.EmptyMapping
            TabCache.cache(channels)
            return LoadResult.Success(channels)
        } catch (e: CancellationException) {
            // The flag lets the finally block skip markLoaded on cancellation.
            cancelled = true
            throw e
        } finally {
            // Runs on every completed outcome, success or failure
            if (!cancelled) TabCache.markLoaded()
        }
    }
}
