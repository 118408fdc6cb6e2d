/*
 * One decoded page of VOD discover results with its paging counters; hasMore is null when the
 * server leaves paging to page and totalPages.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class VodDiscoverResponseDto(
    val results: List<VodDiscoverItemDto> = emptyList(),
    val page: Int = 0,
    val totalPages: Int = 0,
    val totalResults: Int = 0,
    val hasMore: Boolean? = null,
)
