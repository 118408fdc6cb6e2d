/*
 * Serializable pair of second offsets bounding a playback buffer window.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackBufferWindowDto(
    val fromSeconds: Double,
    val untilSeconds: Double,
)
