/*
 * Turns a click on a playlist item into either live playback or navigation to a detail screen. It
 * first records the item's id in the shared last-focused state, then dispatches through one of the
 * two callbacks.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.runtime.MutableState

import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistItemDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.feature.navigation.ContentTarget

internal class ItemClickAction(
    private val item: PlaylistItemDto,
    private val selected: PlaylistDto,
    private val onPlayLive: (PlaybackRequest) -> Unit,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val lastFocusedDetailItemId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        lastFocusedDetailItemId.value = item.id
        // Branch order decides the outcome. A stream id in a "Live" playlist plays at once, and a
        // stream id elsewhere opens stream detail. Only items without a stream id fall through to
        // the TMDB branch, and items with neither do nothing beyond recording the id.
        when {
            item.streamId != null && selected.type == "Live" -> onPlayLive(
                PlaybackRequest(
                    contentId = item.streamId,
                    streamId = item.streamId,
                    title = item.name,
                    isLive = true,
                    playlistId = selected.id,
                ),
            )
            item.streamId != null -> onOpenTarget(ContentTarget.StreamDetail(item.streamId))
            item.tmdbStream != null -> {
                // "Series" maps to "tv". Any other type, for example "Movie", maps to "movie".
                val mediaType = if (item.tmdbStream.type == "Series") "tv" else "movie"
                onOpenTarget(ContentTarget.TmdbDetail(mediaType, item.tmdbStream.tmdbId))
            }
        }
    }
}
