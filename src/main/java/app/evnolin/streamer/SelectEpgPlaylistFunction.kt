/*
 * Passes a playlist id straight to selectEpgPlaylist; this wrapper does no check.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class SelectEpgPlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (Int) -> Unit {
    override fun invoke(playlistId: Int) {
        receiver.selectEpgPlaylist(playlistId)
    }
}
