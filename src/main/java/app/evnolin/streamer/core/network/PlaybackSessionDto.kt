/*
 * Holds one playback session decoded by kotlinx.serialization; only id, contentId, mode and state
 * must appear in the input, and every other field falls back to its default when missing.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Mode, state and the two timestamps stay raw strings with no parsing or validation, and all
 * position fields default to 0.0 seconds.
 */
@Serializable
data class PlaybackSessionDto(
    val id: String,
    val contentId: Int,
    val mode: String,
    val state: String,
    val durationSeconds: Double? = null,
    val requestedPositionSeconds: Double = 0.0,
    val mediaTimelineOriginSeconds: Double = 0.0,
    val initialPlaybackPositionSeconds: Double = 0.0,
    val playbackUrl: String? = null,
    val selectedAudioTrackId: String? = null,
    val audioTracks: List<PlaybackAudioTrackDto> = emptyList(),
    val selectedSubtitleTrackId: String? = null,
    val subtitleTracks: List<PlaybackSubtitleTrackDto> = emptyList(),
    val subtitleOffsetSeconds: Double = 0.0,
    val buffer: PlaybackBufferWindowDto? = null,
    val sourceCompleted: Boolean = false,
    val lastActivityAt: String? = null,
    val idleExpiresAt: String? = null,
    val error: PlaybackSessionErrorDto? = null,
    val direct: Boolean = false,
    val originalLanguage: String? = null,
)
