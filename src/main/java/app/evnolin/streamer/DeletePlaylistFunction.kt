/*
 * Passes a playlist id unchanged to deletePlaylist; the wrapper itself does no check.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class DeletePlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int) -> Unit {
    override fun invoke(id: Int) {
        receiver.deletePlaylist(id)
    }
}
