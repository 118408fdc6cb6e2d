/*
 * Serializable heartbeat payload of playback position and pause state.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * When decoding, absent ended, final and duration fields fall back to false or null.
 */
@Serializable
data class PlaybackHeartbeatRequestDto(
    val positionSeconds: Double,
    val paused: Boolean,
    val ended: Boolean = false,
    val final: Boolean = false,
    val durationSeconds: Double? = null,
)
