package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaybackSessionDto
import java.util.UUID

// Embedded/HLS path: sends the offset together with the current position.
internal suspend fun PlayerViewModel.setSubtitleOffsetReplace(
    session: PlaybackSessionDto,
    clamped: Double,
    pos: Double,
): PlaybackSessionDto =
    backend.setPlaybackSubtitleOffset(
        session.id,
        clamped,
        pos,
        UUID.randomUUID().toString(),
    )
