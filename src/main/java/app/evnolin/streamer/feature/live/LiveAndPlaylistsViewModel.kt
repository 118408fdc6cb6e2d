/*
 * Drives two screens from one backend client: a live view that keeps only "Live" playlists and
 * loads a six-hour EPG grid for the selected one, and a general playlists view with list, detail,
 * create, delete and item removal. Each screen has its own MutableStateFlow exposed read-only.
 * Every backend call runs in viewModelScope, raises a loading flag, then stores either the result
 * or a localized message from displayMessage. Changes to playlists are followed by a fresh list
 * load, so order and contents come from the server.
 */
package app.evnolin.streamer.feature.live

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient
import app.evnolin.streamer.core.network.PlaylistDto

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LiveAndPlaylistsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backend: BackendClient,
) : ViewModel() {
    private val mutableLive = MutableStateFlow(LiveUiState())
    val liveState: StateFlow<LiveUiState> = mutableLive.asStateFlow()
    private val mutablePlaylists = MutableStateFlow(PlaylistsUiState())
    val playlistsState: StateFlow<PlaylistsUiState> = mutablePlaylists.asStateFlow()

    /**
     * Makes ensureLiveLoaded run refreshLive only on its first call; refreshLive itself ignores
     * this flag, and nothing shown resets it.
     */
    private var liveInitialized = false

    /** The newest EPG request; a newer one cancels it, so an older answer never replaces its grid. */
    private var epgJob: Job? = null

    fun ensureLiveLoaded() {
        if (liveInitialized) return
        liveInitialized = true
        refreshLive()
    }

    fun refreshLive() {
        viewModelScope.launch {
            mutableLive.update { it.copy(playlistsLoading = true, epgError = null) }
            try {
                // Keeps only playlists whose type is exactly "Live", sorted by order and then
                // name; orders 1, 0, 0 with names B, C, A come out as A, C, B.
                val playlists = backend.getPlaylists()
                    .filter { it.type == "Live" }
                    .sortedWith(compareBy<PlaylistDto> { it.order }.thenBy { it.name })
                // Keep the current selection while it still exists, otherwise fall back to the first playlist.
                val selectedId = mutableLive.value.selectedPlaylistId
                    ?.takeIf { id -> playlists.any { it.id == id } }
                    ?: playlists.firstOrNull()?.id
                mutableLive.update {
                    it.copy(livePlaylists = playlists, selectedPlaylistId = selectedId, playlistsLoading = false)
                }
                // When no live playlist remains, the old EPG is cleared instead of being left on
                // screen.
                if (selectedId != null) loadEpg(playlistId = selectedId) else mutableLive.update { it.copy(epg = null) }
            } catch (e: ApiException) {
                mutableLive.update {
                    it.copy(playlistsLoading = false, epgError = e.displayMessage(context.getString(R.string.live_err_load_playlists)))
                }
            }
        }
    }

    /**
     * Stores the selection before loading, so the state and the EPG request name the same
     * playlist; the id is not checked against the list.
     */
    fun selectEpgPlaylist(playlistId: Int) {
        mutableLive.update { it.copy(selectedPlaylistId = playlistId) }
        loadEpg(playlistId)
    }

    fun shiftEpgWindow(deltaMillis: Long) {
        // A negative delta moves the window back; the new start is passed to loadEpg explicitly,
        // so the request matches what was just stored.
        val nextStart = mutableLive.value.epgWindowStartMillis + deltaMillis
        mutableLive.update { it.copy(epgWindowStartMillis = nextStart) }
        mutableLive.value.selectedPlaylistId?.let { loadEpg(it, nextStart) }
    }

    fun resetEpgWindowToNow() {
        // Starts the window 30 minutes (1,800,000 ms) before now, so the six-hour window shows
        // half an hour past and five and a half hours ahead.
        val nextStart = System.currentTimeMillis() - 30L * 60L * 1000L
        mutableLive.update { it.copy(epgWindowStartMillis = nextStart) }
        mutableLive.value.selectedPlaylistId?.let { loadEpg(it, nextStart) }
    }

    /**
     * The default start is read from the current state at call time, so callers that omit it get
     * the stored window.
     */
    fun loadEpg(playlistId: Int, startMillis: Long = mutableLive.value.epgWindowStartMillis) {
        epgJob?.cancel()
        epgJob = viewModelScope.launch {
            mutableLive.update { it.copy(epgLoading = true, epgError = null) }
            try {
                // Formats instants as UTC with a literal Z suffix; the end is start plus
                // 21,600,000 ms, which is six hours.
                val isoFormatter = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US).apply {
                    timeZone = java.util.TimeZone.getTimeZone("UTC")
                }
                val fromIso = isoFormatter.format(java.util.Date(startMillis))
                val toIso = isoFormatter.format(java.util.Date(startMillis + EPG_WINDOW_MILLIS))
                val response = backend.getPlaylistEpg(playlistId, fromIso, toIso)
                // Channel image and EPG icon URLs go through resolveMediaUrl before reaching
                // state; the other response fields are kept as returned.
                val resolvedChannels = response.channels.map { ch ->
                    ch.copy(
                        imageUrl = backend.resolveMediaUrl(ch.imageUrl),
                        epgIconUrl = backend.resolveMediaUrl(ch.epgIconUrl),
                    )
                }
                mutableLive.update {
                    it.copy(
                        epg = response.copy(channels = resolvedChannels),
                        epgLoading = false,
                    )
                }
            } catch (e: ApiException) {
                // EPG failures share the single error field with playlist load failures, so the
                // later one replaces the earlier message.
                mutableLive.update {
                    it.copy(epgLoading = false, epgError = e.displayMessage(context.getString(R.string.live_err_load_epg)))
                }
            }
        }
    }

    fun loadPlaylists() {
        viewModelScope.launch {
            mutablePlaylists.update { it.copy(loading = true, error = null) }
            try {
                // Unlike the live list, this keeps every playlist type and uses the same
                // order-then-name sort.
                val playlists = backend.getPlaylists()
                    .sortedWith(compareBy<PlaylistDto> { it.order }.thenBy { it.name })
                mutablePlaylists.update { it.copy(loading = false, playlists = playlists) }
            } catch (e: ApiException) {
                mutablePlaylists.update {
                    it.copy(loading = false, error = e.displayMessage(context.getString(R.string.playlists_err_load)))
                }
            }
        }
    }

    fun openPlaylist(id: Int) {
        viewModelScope.launch {
            // Detail loading uses its own flag, so the list can stay visible while one playlist is
            // fetched.
            mutablePlaylists.update { it.copy(detailLoading = true, error = null) }
            try {
                val detail = backend.getPlaylist(id)
                mutablePlaylists.update { it.copy(detailLoading = false, selected = detail) }
            } catch (e: ApiException) {
                mutablePlaylists.update {
                    it.copy(detailLoading = false, error = e.displayMessage(context.getString(R.string.playlists_err_load_detail)))
                }
            }
        }
    }

    fun closePlaylist() {
        // Only the open detail is cleared; the list is left as it is.
        mutablePlaylists.update { it.copy(selected = null) }
    }

    fun createPlaylist(name: String, type: String) {
        val cleanName = name.trim()
        // Names that are empty or only whitespace are dropped silently, with no error shown.
        if (cleanName.isEmpty()) return
        viewModelScope.launch {
            try {
                // The new order is one past the highest cached order: an empty list gives -1 + 1 =
                // 0, and orders 0 and 3 give 4.
                val order = (mutablePlaylists.value.playlists.maxOfOrNull { it.order } ?: -1) + 1
                backend.createPlaylist(name = cleanName, order = order, type = type)
                // loadPlaylists starts its own coroutine, so this one ends before the refreshed
                // list arrives.
                loadPlaylists()
            } catch (e: ApiException) {
                mutablePlaylists.update { it.copy(error = e.displayMessage(context.getString(R.string.playlists_err_create))) }
            }
        }
    }

    fun removeTmdbItem(playlistId: Int, tmdbId: Int) {
        viewModelScope.launch {
            // removingTmdbId marks the item being removed, and it is cleared on both success and
            // failure.
            mutablePlaylists.update { it.copy(removingTmdbId = tmdbId, error = null) }
            try {
                backend.removePlaylistTmdb(playlistId = playlistId, tmdbId = tmdbId)
                // Fetches the detail again so the open playlist drops the removed item, then
                // reloads the list.
                val detail = backend.getPlaylist(playlistId)
                mutablePlaylists.update { it.copy(removingTmdbId = null, selected = detail) }
                loadPlaylists()
            } catch (e: ApiException) {
                mutablePlaylists.update {
                    it.copy(removingTmdbId = null, error = e.displayMessage(context.getString(R.string.playlists_err_remove_item)))
                }
            }
        }
    }

    fun deletePlaylist(id: Int) {
        viewModelScope.launch {
            try {
                backend.deletePlaylist(id)
                // The open detail is cleared only after the server confirms the delete; on failure
                // it stays open with an error.
                mutablePlaylists.update { it.copy(selected = null) }
                loadPlaylists()
            } catch (e: ApiException) {
                mutablePlaylists.update { it.copy(error = e.displayMessage(context.getString(R.string.playlists_err_delete))) }
            }
        }
    }
}
