/*
 * Passes an Int index unchanged to openPlaylist, without any bounds check in this wrapper.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class OpenPlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.openPlaylist(index)
    }
}
