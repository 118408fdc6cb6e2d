/*
 * Kotlinx-serialization model of a home layout response; every field has a default, so missing
 * JSON keys decode as false or empty lists.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeLayoutResponseDto(
    val hasCustomLayout: Boolean = false,
    val rows: List<String> = emptyList(),
    val hiddenDefaultRows: List<String> = emptyList(),
    val adminDefaultRows: List<String> = emptyList(),
    val available: List<HomeRowOptionDto> = emptyList(),
)
