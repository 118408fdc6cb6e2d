/*
 * Serializable request body that starts a playback session for one content id, optionally from an
 * external source.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class StartPlaybackRequestDto(
    val contentId: Int,
    val externalSourceId: String? = null,
    val startPositionSeconds: Double,
    val direct: Boolean,
)
