package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * A single subtitle cue with timing in seconds and an optional speaker.
 */
@Serializable
data class SceneSubtitleCueDto(
    val startSeconds: Double = 0.0,
    val endSeconds: Double = 0.0,
    val speaker: String? = null,
    val text: String = "",
)
