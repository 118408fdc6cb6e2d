/*
 * Switches the session's subtitle track on the backend at the given position, then mirrors the
 * returned session into player state and the engine; a failed request or a stale generation leaves
 * both untouched.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaybackSessionDto
import java.util.UUID
import kotlinx.coroutines.flow.update

internal suspend fun PlayerViewModel.selectSubtitleTrack(
    currentGen: Long,
    trackId: String?,
    session: PlaybackSessionDto,
    pos: Double,
) {
    val dto =
        try {
            backend.selectPlaybackSubtitle(session.id, trackId, pos, UUID.randomUUID().toString())
        } catch (t: Throwable) {
            null
        } ?: return
    // Superseded while the selection was in flight; drop the patch
    // and the engine swap both.
    if (currentGen != generation) return
    mutableState.update {
        it.copy(
            session = dto,
            subtitleTracks = dto.subtitleTracks,
            selectedSubtitleTrackId = dto.selectedSubtitleTrackId,
            subtitleOffsetSeconds = dto.subtitleOffsetSeconds,
        )
    }
    engine?.updateExternalSubtitles(buildExternalSubtitleSpecs(dto, dto.subtitleOffsetSeconds))
    // A null trackId turns subtitles off, so any local engine subtitle track is deselected as
    // well.
    if (trackId == null) engine?.selectLocalSubtitle(null)
}
