/*
 * Holds one actor credit for serialization; every field has a default, so keys missing from the
 * input decode to those defaults instead of failing.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SceneActorCreditDto(
    val tmdbId: Long = 0L,
    val mediaType: String = "movie",
    val title: String = "",
    val character: String? = null,
    val releaseYear: Int? = null,
    val imageUrl: String? = null,
    val localTmdbStreamId: Long? = null
)
