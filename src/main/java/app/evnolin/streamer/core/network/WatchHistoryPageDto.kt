/*
 * Serializable page of watch history, where missing fields decode as a zero count and no items.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class WatchHistoryPageDto(
    val totalCount: Int = 0,
    val items: List<HomeMediaDto> = emptyList(),
)
