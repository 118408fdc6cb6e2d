/*
 * Serializable request body carrying an EPG time zone, catalog country, search countries and
 * languages, and two version numbers.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RegionTimeSettingsRequestDto(
  val generalVersion: Long,
  val epgTimeZone: String,
  val catalogVersion: Long,
  val catalogCountry: String,
  val searchCountries: List<String>,
  val searchLanguages: List<String>,
)
