/*
 * Serializable record of one playback source; every property has a default, so decoding succeeds
 * when input omits fields.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Missing name, flags and lists decode as empty or false, while the other descriptive fields fall
 * back to null.
 */
@Serializable
data class TmdbSourceDto(
    val playbackSourceId: String? = null,
    val name: String = "",
    val service: String? = null,
    val addon: String? = null,
    val resolution: String? = null,
    val encode: String? = null,
    val size: Long? = null,
    val cached: Boolean = false,
    val audio: List<String> = emptyList(),
    val subtitles: List<String> = emptyList(),
    val lastWatched: Boolean = false
)
