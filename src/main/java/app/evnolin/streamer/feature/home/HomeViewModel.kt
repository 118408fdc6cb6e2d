/*
 * Loads the home screen's data from the backend and exposes it as one HomeUiState flow that every
 * action updates through copy. A full refresh fetches media settings, the continue-watching row
 * and the catalog rows, and resolves each image URL through the backend before storing it.
 * Continue watching can also be reloaded alone. It is kept in step with the watch-activity
 * tracker's revision counter and pushed to the Watch Next sync manager after each load.
 * Context-menu actions edit playlists, hide recommendations or drop history entries, then patch
 * local state. Layout edits all pass through updateHomeLayout, which saves and then triggers a
 * full refresh.
 */
package app.evnolin.streamer.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient
import app.evnolin.streamer.core.network.HomeLayoutResponseDto
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.playback.WatchActivityTracker
import app.evnolin.streamer.core.tv.WatchNextSyncManager
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Injected through the constructor; the application context is only used here to read string
 * resources for fallback error messages and notices.
 */
class HomeViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val backend: BackendClient,
    private val watchNextSyncManager: WatchNextSyncManager,
    private val watchActivityTracker: WatchActivityTracker,
) : ViewModel() {

    /**
     * Every write uses update with copy, so coroutines that finish in any order each apply their
     * change to the latest state rather than overwriting one another's fields.
     */
    internal val mutableState = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = mutableState.asStateFlow()
    /**
     * The tracker's revision is passed through unchanged so the UI can observe it and call
     * refreshContinueWatchingIfNeeded when it moves.
     */
    val watchRevision: StateFlow<Long> = watchActivityTracker.revision
    /**
     * Holds the last media settings that loaded successfully; a refresh whose settings request
     * fails reuses this value, so the language list does not go empty after one failed call.
     */
    private var cachedMediaSettings: MediaSettingsDto? = null
    /**
     * Holds only the latest continue-watching reload; both refresh and a new
     * refreshContinueWatching cancel it, so an older response cannot write over a newer one.
     */
    private var continueWatchingJob: Job? = null
    /**
     * Becomes true only after a full refresh succeeds; until then refreshContinueWatchingIfNeeded
     * does nothing.
     */
    private var hasLoadedHome = false
    /**
     * Highest tracker revision whose continue-watching data has been applied; a larger current
     * revision means the row is stale.
     */
    private var syncedWatchRevision = 0L

    fun clearNotice() {
        mutableState.update { it.copy(notice = null) }
    }

    /**
     * Cancels any pending continue-watching reload first because this full reload fetches that row
     * too and should be the one that lands.
     */
    fun refresh() {
        continueWatchingJob?.cancel()
        viewModelScope.launch {
            mutableState.update {
                it.copy(
                    loading = true,
                    error = null,
                    unauthorized = false,
                )
            }

            try {
                // The revision is read before any request, so activity recorded during the
                // requests stays ahead: read 5, tracker moves to 6 mid-fetch, synced becomes 5,
                // and 6 > 5 triggers a later reload.
                val watchRevision = watchActivityTracker.revision.value
                // Any failure of the settings call is turned into null here, so home content still
                // loads without fresh settings.
                val mediaSettings = runCatching { backend.getMediaSettings() }.getOrNull()
                if (mediaSettings != null) {
                    cachedMediaSettings = mediaSettings
                }
                val effectiveMediaSettings = mediaSettings ?: cachedMediaSettings
                // Audio and subtitle languages are merged with duplicates removed in first-seen
                // order, e.g. [en, de] + [de, fr] gives [en, de, fr]; with no settings ever loaded
                // the list is empty.
                val mediaLanguages = effectiveMediaSettings
                    ?.let { settings -> (settings.audioLanguages + settings.subtitleLanguages).distinct() }
                    ?: emptyList()
                // Only an ApiException from this or later calls is handled by the catch below,
                // which leaves the previously shown rows in place.
                val home = backend.getHome()
                val continueWatching = home.continueWatching.map { item ->
                    item.copy(imageUrl = backend.resolveMediaUrl(item.imageUrl))
                }
                val homeLists = home.lists.map { list ->
                    list.copy(
                        items = list.items.map { item ->
                            item.copy(imageUrl = backend.resolveMediaUrl(item.imageUrl))
                        },
                    )
                }
                hasLoadedHome = true
                // Taking the max keeps the synced revision from moving backwards when a reload
                // that read an older revision finishes last.
                syncedWatchRevision = max(syncedWatchRevision, watchRevision)
                mutableState.update {
                    it.copy(
                        loading = false,
                        continueWatching = continueWatching,
                        lists = homeLists,
                        preferredLanguages = mediaLanguages,
                    )
                }
                // Watch Next gets exactly the list just placed in state, with resolved image URLs.
                watchNextSyncManager.syncContinueWatching(continueWatching)
            } catch (error: ApiException) {
                // A 401 status sets unauthorized; every error shows the server's display message or
                // this localized fallback.
                val fallback = context.getString(R.string.home_err_load)
                mutableState.update {
                    it.copy(
                        loading = false,
                        error = error.displayMessage(fallback),
                        unauthorized = error.status == 401,
                    )
                }
            }
        }
    }

    /**
     * Reloads only after a first successful home load, while no full refresh is running (it would
     * fetch the row anyway), and only when the tracker has passed the synced revision.
     */
    fun refreshContinueWatchingIfNeeded() {
        if (hasLoadedHome && !mutableState.value.loading && watchActivityTracker.revision.value > syncedWatchRevision) {
            refreshContinueWatching()
        }
    }

    fun refreshContinueWatching() {
        continueWatchingJob?.cancel()
        // The job is stored so the next call or a full refresh can cancel it.
        continueWatchingJob = viewModelScope.launch {
            try {
                val watchRevision = watchActivityTracker.revision.value
                val continueWatching = backend.getContinueWatching().map { item ->
                    item.copy(imageUrl = backend.resolveMediaUrl(item.imageUrl))
                }
                syncedWatchRevision = max(syncedWatchRevision, watchRevision)
                mutableState.update {
                    it.copy(
                        continueWatching = continueWatching,
                    )
                }
                watchNextSyncManager.syncContinueWatching(continueWatching)
            } catch (error: ApiException) {
                // Failures other than 401 are dropped silently and the current row stays as it
                // was.
                if (error.status == 401) {
                    mutableState.update {
                        it.copy(
                            unauthorized = true,
                        )
                    }
                }
            }
        }
    }

    /**
     * The panel is marked visible and loading with the requested page before the request, so it
     * opens at once; the items from the previous page stay until the new result arrives.
     */
    fun openHistory(page: Int = 1) {
        viewModelScope.launch {
            mutableState.update {
                it.copy(
                    historyLoading = true,
                    historyError = null,
                    historyPage = page,
                    historyOpen = true,
                )
            }
            try {
                // totalCount is stored beside the page's items so the UI can page through the
                // history.
                val result = backend.getWatchHistory(page)
                val history = result.items.map { item -> item.copy(imageUrl = backend.resolveMediaUrl(item.imageUrl)) }
                mutableState.update {
                    it.copy(
                        historyItems = history,
                        historyTotalCount = result.totalCount,
                        historyLoading = false,
                    )
                }
            } catch (error: ApiException) {
                val fallback = context.getString(R.string.home_err_history)
                mutableState.update {
                    it.copy(
                        historyLoading = false,
                        historyError = error.displayMessage(fallback),
                    )
                }
            }
        }
    }

    fun closeHistory() {
        mutableState.update { it.copy(historyOpen = false) }
    }

    /**
     * Continue-watching entries carry no row information; the menu's target comes only from the
     * item's URL and type.
     */
    fun openContinueMenu(item: HomeMediaDto) {
        mutableState.update {
            it.copy(
                contextMenu = HomeContextMenuState(
                    item = item,
                    isContinueWatching = true,
                    target = WebLinkParser.parseMediaTarget(item.url, item.type),
                ),
            )
        }
    }

    fun openCatalogItemMenu(item: HomeMediaDto, list: HomeListDto) {
        // Row position is looked up by row key in the saved layout's rows, which moveLayoutRow
        // indexes, and is -1 when the row is not among them; a layout not loaded yet is fetched
        // below and fills the position in.
        val layoutRows = mutableState.value.homeLayout?.rows
        val target = WebLinkParser.parseMediaTarget(item.url, item.type)
        // rowCatalogId is set only for catalog rows; playlist actions need a TMDB target, and
        // hiding also requires the row kind "trakt". Memberships load in the background only for
        // TMDB targets, after the menu is already in state.
        mutableState.update {
            it.copy(
                contextMenu = HomeContextMenuState(
                    item = item,
                    isContinueWatching = false,
                    rowKey = list.effectiveRowKey,
                    catalogId = list.id.takeIf { list.isCatalog },
                    catalogName = list.name,
                    catalogIndex = layoutRows?.indexOf(list.effectiveRowKey) ?: -1,
                    catalogCount = layoutRows?.size ?: 0,
                    target = target,
                    playlistsLoading = target is ContentTarget.TmdbDetail,
                    isRecommendation = target is ContentTarget.TmdbDetail && list.kind == "trakt",
                ),
            )
        }
        (target as? ContentTarget.TmdbDetail)?.let { detail ->
            loadPlaylistMemberships(detail)
        }
        if (layoutRows == null) loadMenuRowPosition(list.effectiveRowKey)
    }

    private fun loadMenuRowPosition(rowKey: String) {
        viewModelScope.launch {
            val layout = runCatching { backend.getHomeLayout() }.getOrNull() ?: return@launch
            mutableState.update { state ->
                val menu = state.contextMenu?.takeIf { it.rowKey == rowKey }
                    ?.copy(catalogIndex = layout.rows.indexOf(rowKey), catalogCount = layout.rows.size)
                state.copy(homeLayout = state.homeLayout ?: layout, contextMenu = menu ?: state.contextMenu)
            }
        }
    }

    fun closeContextMenu() {
        mutableState.update { it.copy(contextMenu = null) }
    }

    private fun loadPlaylistMemberships(target: ContentTarget.TmdbDetail) {
        viewModelScope.launch {
            loadPlaylistMemberships(target, this@HomeViewModel)
        }
    }

    /**
     * The target comes from the menu open at call time; without a menu or a TMDB target the call
     * returns before any request.
     */
    fun togglePlaylistMembership(membership: HomePlaylistMembership) {
        val menu = mutableState.value.contextMenu ?: return
        val target = menu.target as? ContentTarget.TmdbDetail ?: return
        viewModelScope.launch {
            mutableState.update {
                // Each update reads contextMenu again and leaves state untouched if the menu has
                // been closed meanwhile, so a late response never reopens it.
                val currentMenu = it.contextMenu ?: return@update it
                it.copy(
                    contextMenu = currentMenu.copy(actionBusy = true, playlistError = null),
                )
            }
            try {
                if (membership.containsItem) {
                    backend.removePlaylistTmdb(membership.playlistId, target.tmdbId)
                } else {
                    backend.addPlaylistTmdb(membership.playlistId, target.tmdbId)
                }
                mutableState.update {
                    val currentMenu = it.contextMenu ?: return@update it
                    it.copy(
                        contextMenu = currentMenu.copy(
                            actionBusy = false,
                            memberships = currentMenu.memberships.map { current ->
                                if (current.playlistId == membership.playlistId) {
                                    // The new flag is the inverse of the membership passed in,
                                    // e.g. a call with containsItem true removes the item and
                                    // stores false for that playlist.
                                    current.copy(containsItem = !membership.containsItem)
                                } else {
                                    current
                                }
                            },
                        ),
                    )
                }
            } catch (error: ApiException) {
                val fallback = context.getString(R.string.home_err_update_list)
                mutableState.update {
                    val currentMenu = it.contextMenu ?: return@update it
                    it.copy(
                        contextMenu = currentMenu.copy(
                            actionBusy = false,
                            playlistError = error.displayMessage(fallback),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Row key and item key are captured before launching, so the edit applies to the row that was
     * open even if the menu changes meanwhile.
     */
    fun hideRecommendation() {
        val menu = mutableState.value.contextMenu ?: return
        val target = menu.target as? ContentTarget.TmdbDetail ?: return
        val rowKey = menu.rowKey
        val itemKey = menu.item.key
        viewModelScope.launch {
            mutableState.update {
                val currentMenu = it.contextMenu ?: return@update it
                it.copy(contextMenu = currentMenu.copy(actionBusy = true, playlistError = null))
            }
            try {
                // A mediaType of "tv" is sent as "tv"; any other value is sent as "movie".
                backend.hideTraktRecommendation(
                    mediaType = if (target.mediaType == "tv") "tv" else "movie",
                    tmdbId = target.tmdbId.toLong(),
                )
                val notice = context.getString(R.string.home_notice_recommendation_hidden)
                mutableState.update { state ->
                    state.copy(
                        lists = state.lists.mapNotNull { list ->
                            if (list.effectiveRowKey != rowKey) return@mapNotNull list
                            list.copy(items = list.items.filterNot { it.key == itemKey })
                                .takeIf { it.items.isNotEmpty() }
                        },
                        contextMenu = null,
                        notice = notice,
                    )
                }
            } catch (error: ApiException) {
                val fallback = context.getString(R.string.home_err_hide_recommendation)
                mutableState.update {
                    it.copy(contextMenu = it.contextMenu?.copy(actionBusy = false, playlistError = error.displayMessage(fallback)))
                }
            }
        }
    }

    /**
     * The server entry is deleted first, then the Watch Next entry; the local row is filtered by
     * key and the menu closed only after both succeed.
     */
    fun removeContinueWatching(contentKey: String) {
        viewModelScope.launch {
            try {
                mutableState.update { it.copy(contextMenu = it.contextMenu?.copy(actionBusy = true, playlistError = null)) }
                backend.deleteWatchHistory(contentKey)
                watchNextSyncManager.removeByContentKey(contentKey)
                val notice = context.getString(R.string.home_notice_history_removed)
                mutableState.update {
                    it.copy(
                        continueWatching = it.continueWatching.filterNot { item -> item.key == contentKey },
                        contextMenu = null,
                        notice = notice,
                    )
                }
            } catch (error: ApiException) {
                val fallback = context.getString(R.string.home_err_remove)
                mutableState.update {
                    it.copy(contextMenu = it.contextMenu?.copy(actionBusy = false, playlistError = error.displayMessage(fallback)))
                }
            }
        }
    }

    fun markContinueWatchingCompleted(contentKey: String) {
        viewModelScope.launch {
            try {
                mutableState.update { it.copy(contextMenu = it.contextMenu?.copy(actionBusy = true, playlistError = null)) }
                backend.markWatchHistoryCompleted(contentKey)
                watchNextSyncManager.removeByContentKey(contentKey)
                val notice = context.getString(R.string.home_notice_marked_watched)
                mutableState.update {
                    it.copy(
                        continueWatching = it.continueWatching.filterNot { item -> item.key == contentKey },
                        contextMenu = null,
                        notice = notice,
                    )
                }
                // After the local removal the row is fetched again so it reflects what the server
                // now reports for continue watching.
                refreshContinueWatching()
            } catch (error: ApiException) {
                val fallback = context.getString(R.string.home_err_mark_watched)
                mutableState.update {
                    it.copy(contextMenu = it.contextMenu?.copy(actionBusy = false, playlistError = error.displayMessage(fallback)))
                }
            }
        }
    }

    /**
     * The editor is shown in a loading state synchronously, before the layout request starts.
     */
    fun openCatalogEditor() {
        mutableState.update {
            it.copy(
                catalogEditorOpen = true,
                catalogEditorLoading = true,
                catalogEditorError = null,
            )
        }
        viewModelScope.launch {
            try {
                val layout = backend.getHomeLayout()
                mutableState.update {
                    it.copy(
                        homeLayout = layout,
                        catalogEditorLoading = false,
                    )
                }
            } catch (error: ApiException) {
                val fallback = context.getString(R.string.home_err_load_layout)
                mutableState.update {
                    it.copy(
                        catalogEditorLoading = false,
                        catalogEditorError = error.displayMessage(fallback),
                    )
                }
            }
        }
    }

    fun closeCatalogEditor() {
        mutableState.update {
            it.copy(
                catalogEditorOpen = false,
                catalogEditorError = null,
            )
        }
    }

    /**
     * The menu closes before the move starts, so its result appears on the home rows and not in a
     * menu.
     */
    fun moveCatalogFromContext(rowKey: String, delta: Int) {
        closeContextMenu()
        moveLayoutRow(rowKey, delta)
    }

    fun hideCatalogFromContext(rowKey: String) {
        closeContextMenu()
        setLayoutRowHidden(rowKey = rowKey, hidden = true)
    }

    fun moveLayoutRow(rowKey: String, delta: Int) {
        viewModelScope.launch {
            updateHomeLayout { current ->
                val rows = current.rows.toMutableList()
                val index = rows.indexOf(rowKey)
                val target = index + delta
                // Out-of-range moves save nothing: for rows [a, b, c], moving c by -1 gives index
                // 2 and target 1, removal leaves [a, b], and insertion yields [a, c, b], whereas
                // moving a by -1 returns null.
                if (index < 0 || target < 0 || target >= rows.size) return@updateHomeLayout null
                rows.add(target, rows.removeAt(index))
                false to rows
            }
        }
    }

    fun setLayoutRowHidden(rowKey: String, hidden: Boolean) {
        viewModelScope.launch {
            updateHomeLayout { current ->
                val rows = current.rows.toMutableList()
                // A hidden row is one absent from rows: hiding removes the key and unhiding
                // appends it at the end, and either is a no-op returning null when already in that
                // state.
                if (hidden) {
                    if (!rows.remove(rowKey)) return@updateHomeLayout null
                } else {
                    if (rows.contains(rowKey)) return@updateHomeLayout null
                    rows += rowKey
                }
                false to rows
            }
        }
    }

    fun resetHomeLayout() {
        viewModelScope.launch {
            // Reset sends reset = true with no rows, since rows are omitted whenever the first
            // value is true.
            updateHomeLayout { true to emptyList() }
        }
    }

    // transform yields (reset, rows) to save, or null when the layout stays unchanged.
    private suspend fun updateHomeLayout(transform: (HomeLayoutResponseDto) -> Pair<Boolean, List<String>>?) {
        mutableState.update {
            it.copy(
                catalogEditorSaving = true,
                catalogEditorError = null,
            )
        }
        try {
            // Works from the layout already in state and fetches it only when the editor has not
            // loaded one yet.
            val current = mutableState.value.homeLayout ?: backend.getHomeLayout()
            val update = transform(current)
            if (update == null) {
                mutableState.update {
                    it.copy(
                        catalogEditorSaving = false,
                    )
                }
                return
            }
            // takeUnless sends null rows for a reset so only the reset flag is saved.
            val saved = backend.saveHomeLayout(reset = update.first, rows = update.second.takeUnless { update.first })
            mutableState.update {
                it.copy(
                    homeLayout = saved,
                    catalogEditorSaving = false,
                    notice = if (update.first) context.getString(R.string.home_notice_layout_reset) else it.notice,
                )
            }
            // A full refresh follows each save so the home rows appear in the newly saved order.
            refresh()
        } catch (error: ApiException) {
            val fallback = context.getString(R.string.home_err_save_layout)
            mutableState.update {
                it.copy(
                    catalogEditorSaving = false,
                    catalogEditorError = error.displayMessage(fallback),
                )
            }
        }
    }

}
