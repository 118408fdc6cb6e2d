/*
 * Holds the audio and subtitle track lists with the id selected in each, defaulting to empty lists
 * and no selection.
 */
package app.evnolin.streamer.core.playback

import app.evnolin.streamer.core.network.PlaybackAudioTrackDto
import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto

data class LocalTrackSnapshot(
    val audioTracks: List<PlaybackAudioTrackDto> = emptyList(),
    val selectedAudioTrackId: String? = null,
    val subtitleTracks: List<PlaybackSubtitleTrackDto> = emptyList(),
    val selectedSubtitleTrackId: String? = null,
)
