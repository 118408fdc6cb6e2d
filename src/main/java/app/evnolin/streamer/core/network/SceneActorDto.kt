/*
 * Carries one actor's scene appearance and known-for credits as a serializable record.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any JSON key may be absent when decoding.
 */
@Serializable
data class SceneActorDto(
    val personId: Long = 0L,
    val name: String = "",
    val character: String? = null,
    val profileUrl: String? = null,
    val isGuestStar: Boolean = false,
    val inScene: Boolean = false,
    val sceneContext: String? = null,
    val knownFor: List<SceneActorCreditDto> = emptyList()
)
