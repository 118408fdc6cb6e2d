/*
 * One page of stream search results; absent keys decode to an empty first page.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class StreamSearchResponseDto(
    val items: List<StreamDto> = emptyList(),
    val totalCount: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 24,
    val totalPages: Int = 0,
)
