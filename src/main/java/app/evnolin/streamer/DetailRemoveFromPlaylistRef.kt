/*
 * Exposes a DetailViewModel as an (Int) function; each call passes its argument unchanged to
 * removeFromPlaylist.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

internal class DetailRemoveFromPlaylistRef(private val receiver: DetailViewModel) : (Int) -> Unit {
    override fun invoke(playlistId: Int) {
        receiver.removeFromPlaylist(playlistId)
    }
}
