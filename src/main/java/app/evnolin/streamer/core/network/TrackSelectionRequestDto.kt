/*
 * Request body pairing a nullable track id with a position in seconds, serialized under fixed key
 * names.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackSelectionRequestDto(
    @SerialName("trackId")
    val trackId: String?,
    @SerialName("positionSeconds")
    val positionSeconds: Double,
)
