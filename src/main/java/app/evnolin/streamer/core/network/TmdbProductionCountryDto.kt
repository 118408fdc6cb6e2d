/*
 * One production country of a TMDB title: its ISO 3166-1 code and its name, either of which may
 * be absent.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbProductionCountryDto(
    val iso31661: String? = null,
    val name: String? = null,
)
