/*
 * Carries a decoded next-episode lookup result, with hasNext marking whether the optional episode
 * fields apply.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so payloads omitting fields still decode, and a missing sources
 * list becomes empty.
 */
@Serializable
data class NextEpisodeResponseDto(
    val hasNext: Boolean = false,
    val tmdbId: Long? = null,
    val streamId: Int? = null,
    val seriesStreamId: Int? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val seriesTitle: String? = null,
    val episodeTitle: String? = null,
    val imageUrl: String? = null,
    val bestSource: TmdbSourceDto? = null,
    val sources: List<TmdbSourceDto> = emptyList(),
)
