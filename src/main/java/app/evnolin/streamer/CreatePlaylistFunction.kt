/*
 * Forwards a name and a type to createPlaylist in the order received, so swapping them here would
 * swap them there too.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class CreatePlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (String, String) -> Unit {
    override fun invoke(name: String, type: String) {
        receiver.createPlaylist(name, type)
    }
}
