/*
 * Wraps loadPlaylists as a () -> Unit; every invoke triggers one call, and repeated calls are not
 * filtered out.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class LoadPlaylistsFunction(private val receiver: LiveAndPlaylistsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.loadPlaylists()
    }
}
