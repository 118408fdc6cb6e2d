/*
 * Immutable state for listing playlists and viewing one in detail.
 */
package app.evnolin.streamer.feature.live

import app.evnolin.streamer.core.network.PlaylistDto

/**
 * Nullable fields default to null, and loading flags default to false.
 */
data class PlaylistsUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val playlists: List<PlaylistDto> = emptyList(),
    val selected: PlaylistDto? = null,
    val detailLoading: Boolean = false,
    val removingTmdbId: Int? = null,
)
