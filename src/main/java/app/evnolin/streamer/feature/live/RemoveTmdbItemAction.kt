/*
 * Wraps TMDB item removal as a no-argument callback that passes the playlist id, then the TMDB id.
 */
package app.evnolin.streamer.feature.live

import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistItemDto

internal class RemoveTmdbItemAction(
    private val onRemoveTmdbItem: (Int, Int) -> Unit,
    private val selected: PlaylistDto,
    private val item: PlaylistItemDto,
) : () -> Unit {
    override fun invoke() {
        // Throws if tmdbStream is null. The row builds this action only when it is non-null.
        onRemoveTmdbItem(selected.id, item.tmdbStream!!.tmdbId)
    }
}
