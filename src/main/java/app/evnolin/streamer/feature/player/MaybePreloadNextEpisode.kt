/*
 * Fetches the next episode and stores it in state when it exists and has a playable source or
 * stream id; no countdown starts.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.playback.PlaybackRequest
import kotlinx.coroutines.flow.update

internal suspend fun PlayerViewModel.maybePreloadNextEpisode(
    opGen: Long,
    request: PlaybackRequest,
) {
    val dto =
        runCatching {
            backend.getNextEpisode(
                tmdbId = request.tmdbId,
                streamId = request.streamId ?: request.contentId,
                season = request.seasonNumber ?: return,
                episode = request.episodeNumber ?: return,
            )
        }.getOrNull() ?: return
    // A newer generation means this result is stale.
    if (opGen != generation || !dto.hasNext) return
    val next = dto.bestSource
    if (next?.playbackSourceId == null && dto.streamId == null) return
    mutableState.update { it.copy(nextEpisode = dto) }
}
