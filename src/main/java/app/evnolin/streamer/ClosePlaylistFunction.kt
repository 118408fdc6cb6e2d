/*
 * Makes closePlaylist callable as a () -> Unit through the held LiveAndPlaylistsViewModel.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class ClosePlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closePlaylist()
    }
}
