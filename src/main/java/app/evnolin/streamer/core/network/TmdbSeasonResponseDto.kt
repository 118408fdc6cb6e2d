/*
 * Decoded TMDB season; a missing episodes field decodes as an empty list.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbSeasonResponseDto(
    val episodes: List<TmdbEpisodeDto> = emptyList(),
)
