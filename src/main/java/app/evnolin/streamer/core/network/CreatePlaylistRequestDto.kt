/*
 * Serializable body for creating a playlist; name, order and type are all required, since none has
 * a default.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CreatePlaylistRequestDto(
    val name: String,
    val order: Int,
    val type: String,
)
