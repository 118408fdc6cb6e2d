/*
 * Adds a stream or TMDB title to a playlist through the view model's backend, then records the
 * membership in the screen state or shows the API error.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.feature.navigation.ContentTarget
import kotlinx.coroutines.flow.update

suspend fun addToPlaylist(
    model: DetailViewModel,
    target: ContentTarget,
    playlistId: Int,
) {
    try {
        when (target) {
            is ContentTarget.StreamDetail ->
                model.backend.addPlaylistStream(playlistId, target.streamId)
            is ContentTarget.TmdbDetail ->
                model.backend.addPlaylistTmdb(playlistId, target.tmdbId)
        }
        // Runs only after the backend call returns without throwing, and it also clears any
        // earlier error.
        model.mutableState.update {
            it.copy(playlistContainingIds = it.playlistContainingIds + playlistId, playlistMessage = null)
        }
    } catch (e: ApiException) {
        model.mutableState.update {
            it.copy(playlistMessage = e.displayMessage(model.context.getString(R.string.detail_err_add_to_list)))
        }
    }
}
