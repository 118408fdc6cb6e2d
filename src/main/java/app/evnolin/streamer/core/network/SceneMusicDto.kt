/*
 * Carries one track's metadata and links, decoded by kotlinx.serialization, where any field
 * missing from the input takes its default.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * A missing title or search URL becomes an empty string, not null.
 */
@Serializable
data class SceneMusicDto(
    val title: String = "",
    val artist: String? = null,
    val album: String? = null,
    val releaseYear: Int? = null,
    val context: String? = null,
    val isPlayingNow: Boolean = false,
    val timestampSeconds: Double? = null,
    val albumArtUrl: String? = null,
    val previewAudioUrl: String? = null,
    val spotifySearchUrl: String = "",
    val youTubeSearchUrl: String = ""
)
