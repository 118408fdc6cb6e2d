/*
 * Holds one subtitle track's playback data, decoded with kotlinx.serialization.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Only id must be present; any absent field takes the default shown, so a track is selectable
 * unless marked otherwise.
 */
@Serializable
data class PlaybackSubtitleTrackDto(
    val id: String,
    val language: String = "und",
    val label: String = "",
    val isDefault: Boolean = false,
    val isForced: Boolean = false,
    val selectable: Boolean = true,
    val unavailableReason: String? = null,
    val isExternal: Boolean = false,
    val externalUrl: String? = null,
)
