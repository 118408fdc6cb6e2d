/*
 * Serializable TMDB person search result holding an integer id and a name.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbPersonDto(
    val id: Int,
    val name: String,
)
