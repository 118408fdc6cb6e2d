/*
 * Serializable request body that carries a single playback position, measured in seconds.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PositionRequestDto(
    val positionSeconds: Double,
)
