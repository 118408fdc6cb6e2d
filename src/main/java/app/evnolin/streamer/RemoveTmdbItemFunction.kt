/*
 * Forwards two Ints to removeTmdbItem in the order received; what each one means is set by that
 * method.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class RemoveTmdbItemFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int, Int) -> Unit {
    override fun invoke(playlistId: Int, tmdbId: Int) {
        receiver.removeTmdbItem(playlistId, tmdbId)
    }
}
