/*
 * Decodes a list of home media items, with an empty list when the field is absent.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ContinueWatchingResponseDto(
    val items: List<HomeMediaDto> = emptyList(),
)
