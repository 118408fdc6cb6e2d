/*
 * Holds scene details decoded from a network response: the playback position and its time window,
 * which media and episode is playing, optional AI-written scene text, and lists of frames, actors,
 * music and recent subtitle cues.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional and fills any
 * missing key with zero, false, an empty value or null.
 */
@Serializable
data class SceneInfoResponseDto(
    val positionSeconds: Double = 0.0,
    val windowStartSeconds: Double = 0.0,
    val windowEndSeconds: Double = 0.0,
    val mediaTitle: String = "",
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val sceneTitle: String? = null,
    val sceneSummary: String? = null,
    val trivia: String? = null,
    val aiUsed: Boolean = false,
    val aiConfigured: Boolean = false,
    val frames: List<SceneFrameDto> = emptyList(),
    val inSceneActors: List<SceneActorDto> = emptyList(),
    val otherCast: List<SceneActorDto> = emptyList(),
    val sceneMusic: List<SceneMusicDto> = emptyList(),
    val soundtrack: List<SceneMusicDto> = emptyList(),
    val recentDialogue: List<SceneSubtitleCueDto> = emptyList()
)
