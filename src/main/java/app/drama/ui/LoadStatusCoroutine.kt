/*
 * Exposes the channel loader's fetch as a callable suspend object.
 */
package app.drama.ui

import payment.ChannelLoader

internal class LoadStatusCoroutine {
    suspend operator fun invoke() = ChannelLoader.loadChannels()
}
