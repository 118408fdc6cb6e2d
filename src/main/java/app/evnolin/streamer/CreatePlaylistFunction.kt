/*
 * Forwards two Strings to createPlaylist in the order received, so swapping first and second here
 * would swap them there too.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class CreatePlaylistFunction(private val receiver: LiveAndPlaylistsViewModel) : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {
        receiver.createPlaylist(first, second)
    }
}
