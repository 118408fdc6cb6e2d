/*
 * Describes one external subtitle by id, url, language and label, unselected by default.
 */
package app.evnolin.streamer.core.playback

data class ExternalSubtitleSpec(
    val id: String,
    val url: String,
    val language: String,
    val label: String,
    val isSelected: Boolean = false,
)
