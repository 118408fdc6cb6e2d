/*
 * Passes an Int index straight to selectEpgPlaylist; this wrapper does no range check.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class SelectEpgPlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.selectEpgPlaylist(index)
    }
}
