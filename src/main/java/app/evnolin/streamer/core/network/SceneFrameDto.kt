/*
 * Holds one scene frame for kotlinx serialization; absent fields decode to zero or empty strings.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SceneFrameDto(
    val timestampSeconds: Double = 0.0,
    val relativeLabel: String = "",
    val imageDataUrl: String = "",
)
