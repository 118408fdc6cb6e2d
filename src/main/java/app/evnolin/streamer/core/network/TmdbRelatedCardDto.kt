/*
 * A related TMDB title as a detail page's related cards show it: its id, media type and title.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbRelatedCardDto(
    val id: Int,
    val mediaType: String,
    val title: String? = null,
)
