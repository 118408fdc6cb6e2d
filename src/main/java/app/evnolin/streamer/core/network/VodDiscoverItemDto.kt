/*
 * One VOD discover result: a TMDB title or a local ("iptv") stream, with card metadata and the
 * local availability of the title.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Only id is required; movies carry title and releaseDate, series name and firstAirDate.
 */
@Serializable
data class VodDiscoverItemDto(
    val id: Int,
    val kind: String? = null,
    val mediaType: String? = null,
    val streamId: Int? = null,
    val title: String? = null,
    val name: String? = null,
    val posterPath: String? = null,
    val voteAverage: Double? = null,
    val releaseDate: String? = null,
    val firstAirDate: String? = null,
    val availability: VodAvailabilityDto? = null,
)
