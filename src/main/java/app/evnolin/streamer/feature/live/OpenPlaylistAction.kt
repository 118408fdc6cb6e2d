/*
 * Wraps opening a playlist as a no-argument callback that passes the playlist's id to
 * onOpenPlaylist.
 */
package app.evnolin.streamer.feature.live

import app.evnolin.streamer.core.network.PlaylistDto

internal class OpenPlaylistAction(
    private val onOpenPlaylist: (Int) -> Unit,
    private val playlist: PlaylistDto,
) : () -> Unit {
    override fun invoke() {
        onOpenPlaylist(playlist.id)
    }
}
