/*
 * Local availability of a discover result: a status string and the qualities and languages of its
 * streams; absent lists decode as empty.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class VodAvailabilityDto(
    val status: String? = null,
    val resolutions: List<String> = emptyList(),
    val audioLanguages: List<String> = emptyList(),
    val subtitleLanguages: List<String> = emptyList(),
)
