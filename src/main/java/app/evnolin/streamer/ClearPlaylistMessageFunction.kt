/*
 * Adapts DetailViewModel to a no-argument function type, so each call forwards to
 * clearPlaylistMessage.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

class ClearPlaylistMessageFunction(private val receiver: DetailViewModel) : () -> Unit {
    override fun invoke() {
        receiver.clearPlaylistMessage()
    }
}
