/*
 * Carries region and time settings through kotlinx.serialization, where every field has a default,
 * so keys missing from decoded input take those values.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Both country and language lists default to empty rather than null.
 */
@Serializable
data class RegionTimeSettingsDto(
    val generalVersion: Long = 1,
    val epgTimeZone: String = "Europe/Helsinki",
    val catalogVersion: Long = 1,
    val catalogCountry: String = "FI",
    val searchCountries: List<String> = emptyList(),
    val searchLanguages: List<String> = emptyList()
)
