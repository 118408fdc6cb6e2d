/*
 * Serializable wrapper for suggestion results, where a missing results field decodes as an empty
 * list.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class VodSuggestionsResponseDto(
    val results: List<VodSuggestionItemDto> = emptyList(),
)
