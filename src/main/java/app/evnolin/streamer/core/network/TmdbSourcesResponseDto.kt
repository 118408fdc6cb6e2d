/*
 * Decoded sources response; absent keys default to unconfigured, no sources and no warnings.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TmdbSourcesResponseDto(
    val configured: Boolean = false,
    val sources: List<TmdbSourceDto> = emptyList(),
    val warnings: List<String> = emptyList(),
)
