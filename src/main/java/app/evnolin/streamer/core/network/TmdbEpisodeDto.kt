/*
 * One episode of a TMDB season, identified by its episode number.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbEpisodeDto(
    val episodeNumber: Int,
)
