/*
 * One season listed in TMDB details: its number and display name.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbSeasonSummaryDto(
    val seasonNumber: Int,
    val name: String = "",
)
