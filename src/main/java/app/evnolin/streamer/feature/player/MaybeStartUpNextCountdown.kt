/*
 * Does the same next-episode lookup and state update as the preload path, then starts the up-next
 * timer for this operation generation.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.playback.PlaybackRequest
import kotlinx.coroutines.flow.update

internal suspend fun PlayerViewModel.maybeStartUpNextCountdown(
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
    if (opGen != generation || !dto.hasNext) return
    val next = dto.bestSource
    // Needs either the best source's playback source id or a stream id, otherwise there is nothing
    // to play.
    if (next?.playbackSourceId == null && dto.streamId == null) return
    mutableState.update { it.copy(nextEpisode = dto) }
    beginUpNextTimer(opGen)
}
