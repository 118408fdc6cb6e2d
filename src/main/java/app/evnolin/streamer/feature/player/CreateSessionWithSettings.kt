/*
 * Creates a playback session and, only when direct play is on, loads media settings concurrently,
 * returning both as a pair.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.network.PlaybackSessionDto
import app.evnolin.streamer.core.playback.PlaybackRequest

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun PlayerViewModel.createSessionWithSettings(
    scope: CoroutineScope,
    directPlayEnabled: Boolean,
    request: PlaybackRequest,
): Pair<PlaybackSessionDto, MediaSettingsDto?> {
    // Launched before the session call so both requests overlap; with direct play off the pair's
    // second value is null.
    val settingsDeferred =
        if (directPlayEnabled) scope.async { loadMediaSettings() } else null
    val sessionDto =
        backend.createPlaybackSession(
            contentId = request.contentId,
            startPositionSeconds = request.startPositionSeconds,
            externalSourceId = request.externalSourceId,
            idempotencyKey = UUID.randomUUID().toString(),
            direct = directPlayEnabled,
        )
    return sessionDto to settingsDeferred?.await()
}
