/*
 * Carries one playlist's program guide, read by kotlinx.serialization, with its requested from-to
 * window and per-channel guide entries.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the input; then channels is empty and epgSourceAvailable
 * is false.
 */
@Serializable
data class PlaylistEpgDto(
    val playlistId: Int,
    val playlistName: String,
    val from: String,
    val to: String,
    val epgSourceAvailable: Boolean = false,
    val epgUpdatedAt: String? = null,
    val epgCoverageStart: String? = null,
    val epgCoverageEnd: String? = null,
    val channels: List<EpgChannelGuideDto> = emptyList(),
)
