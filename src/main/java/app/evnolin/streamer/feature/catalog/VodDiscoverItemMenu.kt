/*
 * Builds the context menu's playlist list for a discover item. It picks the playlist kind from the
 * target and keeps the writable playlists of that kind. It loads those playlists concurrently and
 * marks which of them hold the item. It then writes either the list or an error into the menu, if
 * one is still open.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.feature.navigation.ContentTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update

/**
 * Loads which writable playlists of the item's type contain the discover item
 * and stores the result in the open context menu.
 */
internal suspend fun CoroutineScope.loadItemMenu(
    viewModel: VodDiscoverViewModel,
    target: ContentTarget,
    item: VodDiscoverItemDto,
) {
    try {
        // TMDB targets take the kind from the target and stream targets from the item; a mediaType
        // of "tv" gives "Series" and anything else gives "Movie".
        val playlistType = when (target) {
            is ContentTarget.TmdbDetail -> if (target.mediaType == "tv") "Series" else "Movie"
            is ContentTarget.StreamDetail -> if (item.mediaType == "tv") "Series" else "Movie"
        }
        // Playlists with "Read" access are dropped; the type match ignores case, so "series"
        // matches "Series".
        val candidates = viewModel.backend.getPlaylists()
            .filter { it.access != "Read" && it.type.equals(playlistType, ignoreCase = true) }
        val memberships = candidates
            .map {
                // Each fetch is a child coroutine of the receiver scope, so the loads overlap, and
                // awaitAll keeps the candidate order.
                async {
                    // A playlist that fails to load is left out instead of failing the whole menu.
                    runCatching { viewModel.backend.getPlaylist(it.id) }.getOrNull()
                }
            }
            .awaitAll()
            .filterNotNull()
            .map { playlist ->
                val containsItem = when (target) {
                    is ContentTarget.StreamDetail -> playlist.items.orEmpty().any { it.streamId == target.streamId }
                    is ContentTarget.TmdbDetail -> playlist.items.orEmpty().any { it.tmdbStream?.tmdbId == target.tmdbId }
                }
                // Stream targets match on stream id and TMDB targets on TMDB id; a playlist whose
                // items are null counts as not containing the item.
                VodPlaylistMembership(playlist.id, playlist.name, containsItem)
            }
        // If the menu closed during loading, contextMenu is null and the state stays unchanged, so
        // the menu is never reopened.
        viewModel.mutableState.update { state ->
            state.contextMenu?.let { menu ->
                state.copy(contextMenu = menu.copy(playlistsLoading = false, memberships = memberships))
            } ?: state
        }
    } catch (throwable: ApiException) {
        // Only a failure to list the playlists reaches here.
        viewModel.mutableState.update { state ->
            state.contextMenu?.let { menu ->
                state.copy(
                    contextMenu = menu.copy(
                        playlistsLoading = false,
                        playlistError = throwable.displayMessage(
                            viewModel.context.getString(R.string.home_err_check_lists),
                        ),
                    ),
                )
            } ?: state
        }
    }
}
