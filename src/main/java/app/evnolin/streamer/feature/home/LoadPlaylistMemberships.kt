/*
 * Filters the backend's playlists, fetches each remaining playlist's detail in parallel within the
 * receiver scope, and merges the resulting membership flags into the home view model's context
 * menu state, clearing its loading flag on success or API failure.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.feature.navigation.ContentTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update

/**
 * Resolves, for each writable playlist of the same family (movies vs shows) as [target],
 * whether it already contains [target]. Reads each playlist's detail (items); playlists whose
 * detail cannot be fetched are skipped. Only applies while a context menu is open.
 */
internal suspend fun CoroutineScope.loadPlaylistMemberships(
    target: ContentTarget.TmdbDetail,
    model: HomeViewModel,
) {
    try {
        // Any mediaType other than "tv" maps to "Movie", e.g. "tv" gives "Series" and "movie"
        // gives "Movie".
        val wantType = if (target.mediaType == "tv") "Series" else "Movie"
        val playlists = model.backend.getPlaylists()
            .filter { it.access != "Read" && it.type.equals(wantType, ignoreCase = true) }

        // runCatching turns each failed detail fetch into null, so one bad playlist does not
        // cancel the others, and filterNotNull drops it.
        val memberships = playlists
            .map { dto -> async { runCatching { model.backend.getPlaylist(dto.id) }.getOrNull() } }
            .awaitAll()
            .filterNotNull()
            .map { dto ->
                HomePlaylistMembership(
                    playlistId = dto.id,
                    name = dto.name,
                    containsItem = dto.items.orEmpty().any {
                        // A null tmdbStream never matches, so items without TMDB data count as
                        // absent.
                        it.tmdbStream?.tmdbId == target.tmdbId
                    },
                )
            }

        // If the menu closed while loading, the state is returned unchanged and the results are
        // discarded.
        model.mutableState.update { state ->
            state.contextMenu?.let { menu ->
                state.copy(
                    contextMenu = menu.copy(playlistsLoading = false, memberships = memberships),
                )
            } ?: state
        }
    } catch (error: ApiException) {
        // Only the list fetch can fail here, since runCatching has already absorbed detail
        // failures.
        model.mutableState.update { state ->
            state.contextMenu?.let { menu ->
                state.copy(
                    contextMenu = menu.copy(
                        playlistsLoading = false,
                        playlistError = error.displayMessage(model.context.getString(R.string.home_err_check_lists)),
                    ),
                )
            } ?: state
        }
    }
}
