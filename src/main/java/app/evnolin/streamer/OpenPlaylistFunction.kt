/*
 * Passes a playlist id unchanged to openPlaylist, without any check in this wrapper.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class OpenPlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int) -> Unit {
    override fun invoke(id: Int) {
        receiver.openPlaylist(id)
    }
}
