/*
 * Carries the home payload; both lists decode as empty when absent from the JSON.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeResponseDto(
    val continueWatching: List<HomeMediaDto> = emptyList(),
    val lists: List<HomeListDto> = emptyList(),
)
