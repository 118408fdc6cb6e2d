/*
 * Serializable TMDB category record holding an integer id and a name.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbCategoryDto(
    val id: Int,
    val name: String,
)
