package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/** Streamer item keyed by its TMDB id. */
@Serializable
data class PlaylistTmdbStreamDto(
    val id: Int,
    val tmdbId: Int,
    val type: String = "Movie",
    val title: String? = null,
)
