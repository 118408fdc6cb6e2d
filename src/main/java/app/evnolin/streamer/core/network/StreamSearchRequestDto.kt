/*
 * Carries the parameters of a stream search; every filter is optional and stays null when unset.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Paging defaults to the first page with 24 items per page.
 */
@Serializable
data class StreamSearchRequestDto(
    val type: String? = null,
    val categoryIds: List<Int>? = null,
    val filter: String? = null,
    val language: String? = null,
    val tmdbCategoryId: Long? = null,
    val cast: String? = null,
    val page: Int = 1,
    val pageSize: Int = 24
)
