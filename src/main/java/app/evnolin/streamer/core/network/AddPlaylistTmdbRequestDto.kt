/*
 * Serializable request body holding one integer field, tmdbId.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AddPlaylistTmdbRequestDto(
    val tmdbId: Int,
)
