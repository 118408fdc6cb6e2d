/*
 * Passes an Int index unchanged to deletePlaylist; the wrapper itself does no bounds check.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class DeletePlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.deletePlaylist(index)
    }
}
