/*
 * Credits of a TMDB title; a missing cast decodes as an empty list.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbCreditsDto(
    val cast: List<TmdbCastMemberDto> = emptyList(),
)
