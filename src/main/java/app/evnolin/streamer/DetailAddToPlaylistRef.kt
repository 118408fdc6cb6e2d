/*
 * Exposes a DetailViewModel as an (Int) function that forwards its argument to addToPlaylist.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

internal class DetailAddToPlaylistRef(private val receiver: DetailViewModel) : (Int) -> Unit {
    override fun invoke(playlistId: Int) {
        receiver.addToPlaylist(playlistId)
    }
}
