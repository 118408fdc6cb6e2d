/*
 * Serializable request body holding one integer field, streamId.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AddPlaylistStreamRequestDto(
    val streamId: Int,
)
