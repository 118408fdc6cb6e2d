/*
 * TMDB details of a movie or series: title (movies) or name (series), poster, seasons, countries,
 * running times and credits.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Every field has a default; movies carry runtime, series episodeRunTime and seasons.
 */
@Serializable
data class TmdbDetailsDto(
    val title: String? = null,
    val name: String? = null,
    val posterPath: String? = null,
    val seasons: List<TmdbSeasonSummaryDto> = emptyList(),
    val productionCountries: List<TmdbProductionCountryDto> = emptyList(),
    val originCountry: List<String> = emptyList(),
    val runtime: Int? = null,
    val episodeRunTime: List<Int> = emptyList(),
    val credits: TmdbCreditsDto? = null,
)
