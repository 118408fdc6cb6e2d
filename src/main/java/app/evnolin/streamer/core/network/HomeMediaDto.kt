/*
 * Holds one serializable media item: catalog details plus watch progress such as position,
 * duration, episode and completion.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Only key and title are required when decoding; any other absent field takes its default, for
 * example type becomes Movie.
 */
@Serializable
data class HomeMediaDto(
    val availabilityStatus: String? = null,
    val key: String,
    val title: String,
    val imageUrl: String? = null,
    val type: String = "Movie",
    val url: String? = null,
    val releaseYear: Int? = null,
    val rating: String? = null,
    val resolutions: List<String> = emptyList(),
    val audioLanguages: String = "",
    val subtitleLanguages: String = "",
    val positionSeconds: Double? = null,
    val durationSeconds: Double? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val lastWatchedAt: String? = null,
    val completed: Boolean = false,
    val upNext: Boolean = false
)
