/*
 * Serializable playback error payload; missing JSON keys decode to the defaults shown.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackSessionErrorDto(
    val code: String = "playback_failed",
    val message: String = "Playback failed.",
    val traceId: String? = null
)
