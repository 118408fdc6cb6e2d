/*
 * Serializable audio track description where absent fields decode to defaults and only id is
 * required.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackAudioTrackDto(
    val id: String,
    val language: String = "und",
    val label: String = "",
    val isDefault: Boolean = false,
    val selectable: Boolean = true
)
