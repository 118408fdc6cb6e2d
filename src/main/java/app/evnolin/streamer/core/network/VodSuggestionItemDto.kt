/*
 * One search suggestion: a movie, series or person, with its TMDB id and a title or name.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class VodSuggestionItemDto(
    val id: Int,
    val mediaType: String? = null,
    val title: String? = null,
    val name: String? = null,
)
