/*
 * Holds feature flags decoded from JSON with kotlinx.serialization; any key missing from the input
 * takes its default value.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Availability flags default to false and showChannels, showMovies and showSeries to true.
 * canSearchTmdb alone is nullable, so a missing value stays null rather than false.
 */
@Serializable
data class CapabilitiesDto(
    val hasTmdb: Boolean = false,
    val hasMdbList: Boolean = false,
    val hasAioStreams: Boolean = false,
    val hasActiveIptv: Boolean = false,
    val hasLivePlaylists: Boolean = false,
    val showChannels: Boolean = true,
    val hideIptvSection: Boolean = false,
    val showMovies: Boolean = true,
    val showSeries: Boolean = true,
    val aioMissingTmdb: Boolean = false,
    val canSearchTmdb: Boolean? = null
)
