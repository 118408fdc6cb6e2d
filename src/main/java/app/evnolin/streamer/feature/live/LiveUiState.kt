/*
 * Immutable live-screen snapshot: playlists, the selected one, its guide, and separate loading and
 * error flags.
 */
package app.evnolin.streamer.feature.live

import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistEpgDto

/**
 * The default guide window starts 1,800,000 ms before construction time.
 */
data class LiveUiState(
    val livePlaylists: List<PlaylistDto> = emptyList(),
    val selectedPlaylistId: Int? = null,
    val playlistsLoading: Boolean = false,
    val epg: PlaylistEpgDto? = null,
    val epgWindowStartMillis: Long = System.currentTimeMillis() - 30 * 60 * 1_000L,
    val epgLoading: Boolean = false,
    val epgError: String? = null,
)
