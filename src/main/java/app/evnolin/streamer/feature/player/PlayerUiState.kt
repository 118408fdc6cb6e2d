/*
 * Holds one immutable snapshot of everything the player screen shows: the requested item and its
 * session, the playback phase and position, the track choices, display settings, errors, the
 * up-next prompt, and the mini EPG and scene-info panels. With no arguments it describes an
 * inactive, idle, fullscreen player at 1x speed with FIT aspect, no tracks, no position and no
 * errors. Being a data class, any change is made by building a new snapshot with copy.
 */
package app.evnolin.streamer.feature.player

import androidx.media3.common.Player
import app.evnolin.streamer.core.network.NextEpisodeResponseDto
import app.evnolin.streamer.core.network.PlaybackAudioTrackDto
import app.evnolin.streamer.core.network.PlaybackSessionDto
import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto
import app.evnolin.streamer.core.network.PlaylistEpgDto
import app.evnolin.streamer.core.network.SceneInfoResponseDto
import app.evnolin.streamer.core.playback.AspectMode
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.core.playback.PlaybackRequest

/**
 * Most optional panels pair their data with a loading flag, and scene info also has an error
 * string; nullable fields mean nothing is there yet.
 */
data class PlayerUiState(
    val active: Boolean = false,
    val fullscreen: Boolean = true,
    val request: PlaybackRequest? = null,
    val session: PlaybackSessionDto? = null,
    val phase: PlaybackPhase = PlaybackPhase.IDLE,
    val player: Player? = null,
    val playWhenReady: Boolean = true,
    val positionSeconds: Double = 0.0,
    val durationSeconds: Double? = null,
    val audioTracks: List<PlaybackAudioTrackDto> = emptyList(),
    val selectedAudioTrackId: String? = null,
    val subtitleTracks: List<PlaybackSubtitleTrackDto> = emptyList(),
    val selectedSubtitleTrackId: String? = null,
    val aspect: AspectMode = AspectMode.FIT,
    val speed: Float = 1f,
    val switching: Boolean = false,
    val errorMessage: String? = null,
    val errorCode: String? = null,
    val nextEpisode: NextEpisodeResponseDto? = null,
    val nextEpisodeDismissed: Boolean = false,
    val upNextCountdownSeconds: Int? = null,
    val subtitleOffsetSeconds: Double = 0.0,
    val searchingSubtitles: Boolean = false,
    val miniEpg: PlaylistEpgDto? = null,
    val miniEpgLoading: Boolean = false,
    val sceneInfo: SceneInfoResponseDto? = null,
    val sceneInfoLoading: Boolean = false,
    val sceneInfoError: String? = null
)
