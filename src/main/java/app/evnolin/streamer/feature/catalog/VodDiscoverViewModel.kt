/*
 * Drives a video-on-demand discovery screen by rebuilding one immutable UI state flow from filter
 * changes, paged local catalog results, an optional TMDB continuation, debounced typed queries and
 * a per-item context menu. Data moves from applyFilter to fetchLocalPage, and once local pages run
 * out (with continuation allowed and no list or category scope) on to fetchTmdbPage.
 * partitionDiscoverItems keeps the local and TMDB lists free of repeated identities. Private flags
 * remember whether genres and preferences have loaded, and stored jobs let each new request cancel
 * the one it replaces. The hasTmdb flag set by syncCapabilities decides the default sort and which
 * filters survive normalization.
 */
package app.evnolin.streamer.feature.catalog

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.core.network.VodSuggestionItemDto
import app.evnolin.streamer.core.playback.WatchActivityTracker
import app.evnolin.streamer.feature.navigation.ContentTarget
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt-injected view model; the application context is used only to resolve localized error and
 * notice strings.
 */
@HiltViewModel
class VodDiscoverViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val backend: BackendClient,
    private val watchActivityTracker: WatchActivityTracker,
) : ViewModel() {
    /**
     * Single source of truth for the screen; every mutation goes through update with copy, so
     * collectors always see a whole snapshot.
     */
    private val _state = MutableStateFlow(VodDiscoverUiState())
    val state: StateFlow<VodDiscoverUiState> = _state.asStateFlow()
    internal val mutableState get() = _state

    /**
     * Remembers the last preset passed to ensureLoaded, so a repeat call with the same type can
     * keep the user's sort, runtime and query.
     */
    private var lastPresetType: String? = null
    private var prefsLoaded = false
    private var genresLoaded = false
    /**
     * Each job is cancelled before it is replaced, so at most one request of each kind writes into
     * the state at a time.
     */
    private var discoverJob: Job? = null
    private var tmdbJob: Job? = null
    private var querySearchJob: Job? = null
    private var suggestionJob: Job? = null

    /**
     * Returns early when neither flag changed. Losing TMDB forces the sort to "title", since other
     * sorts need it. A TMDB continuation starts only when the local side has fully settled with no
     * more pages, nothing TMDB-related is loaded or loading, and no list or category scope is set.
     */
    fun syncCapabilities(hasTmdb: Boolean, canContinueToTmdb: Boolean) {
        val current = _state.value
        if (current.hasTmdb == hasTmdb && current.canContinueToTmdb == canContinueToTmdb) return
        val sort = if (hasTmdb) current.filter.sort else "title"
        val filter = if (sort != current.filter.sort) current.filter.copy(sort = sort) else current.filter
        _state.update { it.copy(hasTmdb = hasTmdb, canContinueToTmdb = canContinueToTmdb, filter = filter) }
        val next = _state.value
        if (hasTmdb && !genresLoaded) loadGenres()
        if (canContinueToTmdb && next.localSettled && !next.loading && !next.loadingMoreLocal &&
            !next.localHasMore && !next.tmdbLoaded && !next.loadingTmdb &&
            next.filter.listId == null && next.filter.categoryId == null) loadTmdbContinuation(1)
    }

    /**
     * Builds a fresh filter when the preset type changes or a non-null list or category differs. A
     * null listId or categoryId never counts as a change, so an existing scope is kept. Example:
     * first call with "movie" has lastPresetType null, so sameType is false, and the filter gets
     * the default sort and no query. Fields not passed take the defaults of VodDiscoverFilter.
     */
    fun ensureLoaded(presetType: String, listId: Int? = null, categoryId: Int? = null) {
        val current = _state.value
        var filter = current.filter
        val sameType = presetType == lastPresetType
        val listChanged = listId != null && filter.listId != listId
        val categoryChanged = categoryId != null && filter.categoryId != categoryId
        lastPresetType = presetType
        val defaultSort = if (current.hasTmdb) "popularity" else "title"
        if (!sameType || listChanged || categoryChanged) {
            filter = VodDiscoverFilter(
                type = presetType,
                sort = if (sameType) filter.sort else defaultSort,
                runtimeFrom = if (sameType) filter.runtimeFrom else null,
                runtimeTo = if (sameType) filter.runtimeTo else null,
                listId = listId,
                categoryId = categoryId,
                query = if (sameType) filter.query else null,
            )
        }
        // Genres and media preferences are fetched lazily, once per successful load.
        if (current.hasTmdb && !genresLoaded) loadGenres()
        if (!prefsLoaded) refreshMediaPreferences()
        // Also reloads when the previous load neither settled nor is still running, for example
        // after its job was cancelled.
        if (!sameType || listChanged || categoryChanged || (!current.localSettled && !current.loading)) {
            applyFilter(filter)
            return
        }
        // When nothing changed, only suggestions for the current text are refreshed, without
        // debounce.
        val q = current.query.trim()
        if (q.isNotEmpty()) refreshSuggestions(current.query, filter.type, debounceMs = 0L)
    }

    /**
     * Failures are swallowed and genresLoaded stays false, so a later ensureLoaded or
     * syncCapabilities call retries.
     */
    private fun loadGenres() {
        viewModelScope.launch {
            runCatching { backend.getVodGenres() }
                .onSuccess {
                    genresLoaded = true
                    _state.update { s -> s.copy(genres = it) }
                }
        }
    }

    /**
     * Clearing the flag makes refreshMediaPreferences run now, and ensureLoaded also retries later
     * if this attempt fails.
     */
    fun resetUserPreferences() {
        prefsLoaded = false
        refreshMediaPreferences()
    }

    private fun refreshMediaPreferences() {
        viewModelScope.launch {
            runCatching { backend.getMediaSettings() }
                .onSuccess { settings ->
                    prefsLoaded = true
                    // Example: " gb " becomes "GB"; "global" uppercases to "GLOBAL" and is
                    // rejected, so the device locale's country is used instead, and it becomes
                    // null if that is not two letters.
                    val country = settings.country?.trim()?.uppercase(Locale.US)
                        ?.takeIf { it.length == 2 && it != "GLOBAL" }
                        ?: Locale.getDefault().country.trim().uppercase(Locale.US)
                            .takeIf { it.length == 2 }
                    // Audio languages come first, then subtitle languages, with repeats removed in
                    // first-seen order.
                    val langs = (settings.audioLanguages + settings.subtitleLanguages).distinct()
                    _state.update {
                        it.copy(
                            userCountry = country,
                            preferredLanguages = langs,
                            searchCountries = settings.searchCountries,
                            searchLanguages = settings.searchLanguages,
                        )
                    }
                }
        }
    }

    /**
     * Resets all paging and result lists and starts local page 1. Any running local or TMDB fetch
     * is cancelled first, so a stale response cannot overwrite the new filter's results.
     */
    fun applyFilter(filter: VodDiscoverFilter) {
        val current = _state.value
        // Without TMDB only the title sort is available and the TMDB-backed filters are dropped
        val normalized = if (current.hasTmdb) {
            filter
        } else {
            filter.copy(
                genreId = null,
                country = null,
                language = null,
                sort = "title",
                yearFrom = null,
                yearTo = null,
                runtimeFrom = null,
                runtimeTo = null,
                personId = null,
                personName = null,
            )
        }
        // Compared against the state before normalization is written, to decide whether
        // suggestions must be narrowed to the new type.
        val typeChanged = current.filter.type != normalized.type
        discoverJob?.cancel()
        tmdbJob?.cancel()
        _state.update {
            it.copy(
                filter = normalized,
                localItems = emptyList(),
                tmdbItems = emptyList(),
                localPage = 1,
                localHasMore = false,
                loadingMoreLocal = false,
                tmdbPage = 0,
                tmdbTotalPages = 0,
                tmdbLoaded = false,
                loadingTmdb = false,
                localSettled = false,
                totalResults = 0,
                suggestions = if (typeChanged) filterSuggestionsForType(it.suggestions, normalized.type) else it.suggestions,
                loading = true,
                error = null,
            )
        }
        // A type change makes current suggestions stale, so they are reloaded immediately for a
        // non-blank query.
        val q = _state.value.query.trim()
        if (typeChanged && q.isNotEmpty()) refreshSuggestions(_state.value.query, normalized.type, debounceMs = 0L)
        discoverJob = viewModelScope.launch { fetchLocalPage(normalized, 1, append = false) }
    }

    /**
     * Ignored while a first load or another page load is running, or when the server said there is
     * nothing more. The filter and next page number are read from the snapshot taken before
     * loadingMoreLocal is set.
     */
    fun loadMoreLocal() {
        val current = _state.value
        if (!current.localHasMore || current.loadingMoreLocal || current.loading) return
        discoverJob?.cancel()
        _state.update { it.copy(loadingMoreLocal = true, error = null) }
        discoverJob = viewModelScope.launch { fetchLocalPage(current.filter, current.localPage + 1, append = true) }
    }

    /**
     * Only continues an already started TMDB sequence, and stops at the last page the server
     * reported.
     */
    fun loadMoreTmdb() {
        val current = _state.value
        if (!current.canContinueToTmdb || !current.tmdbLoaded || current.tmdbPage >= current.tmdbTotalPages || current.loadingTmdb || current.loading) return
        loadTmdbContinuation(current.tmdbPage + 1)
    }

    /**
     * Loads one local page and, when appending, merges it after existing items. When local results
     * are exhausted it chains straight into TMDB page 1 inside the same job.
     */
    private suspend fun fetchLocalPage(filter: VodDiscoverFilter, targetPage: Int, append: Boolean) {
        try {
            val response = backend.discoverVod(
                type = filter.type,
                source = "local",
                page = targetPage,
                genre = filter.genreId,
                country = filter.country,
                language = filter.language,
                yearFrom = filter.yearFrom,
                yearTo = filter.yearTo,
                runtimeFrom = filter.runtimeFrom,
                runtimeTo = filter.runtimeTo,
                person = filter.personId,
                sort = filter.sort,
                listId = filter.listId,
                categoryId = filter.categoryId,
                query = filter.query,
                excludeTmdbIds = emptyList(),
            )
            // Poster paths are turned into usable URLs by the backend before they reach the UI.
            val pageItems = response.results.map { item ->
                val resolvedPoster = backend.resolveMediaUrl(item.posterPath)
                item.copy(posterPath = resolvedPoster)
            }
            // New items whose identity already appears in the current list are dropped. Example:
            // existing keys A, B and page A, C give A, B, C.
            val local = if (append) {
                val partitioned = partitionDiscoverItems(_state.value.localItems, pageItems)
                partitioned.localItems + partitioned.tmdbItems
            } else {
                pageItems
            }
            // The server's explicit flag wins; otherwise page 3 of 3 means no more, page 2 of 3
            // means more.
            val hasMore = response.hasMore ?: (response.page < response.totalPages)
            // Read from the live state, so a continuation already loaded is not restarted.
            val startTmdb = !hasMore &&
                _state.value.canContinueToTmdb &&
                filter.listId == null &&
                filter.categoryId == null &&
                !_state.value.tmdbLoaded
            // coerceAtLeast keeps the page counter from moving backwards if the server echoes a
            // lower page, and totalResults never drops below the number of items shown.
            _state.update {
                it.copy(
                    localItems = local,
                    localPage = response.page.coerceAtLeast(targetPage),
                    localHasMore = hasMore,
                    loadingMoreLocal = false,
                    loadingTmdb = startTmdb,
                    localSettled = true,
                    totalResults = response.totalResults.coerceAtLeast(local.size),
                    loading = false,
                )
            }
            // Runs under discoverJob rather than tmdbJob, so applyFilter's cancel of discoverJob
            // also stops this first TMDB page.
            if (startTmdb) {
                fetchTmdbPage(filter, 1)
            }
        } catch (error: ApiException) {
            _state.update {
                it.copy(
                    loadingMoreLocal = false,
                    loading = false,
                    localSettled = true,
                    error = error.displayMessage(context.getString(R.string.vod_err_search)),
                )
            }
        }
    }

    /**
     * Repeats the continuation rules of syncCapabilities, cancels any earlier TMDB fetch and
     * captures the current filter for the request.
     */
    private fun loadTmdbContinuation(pageToLoad: Int) {
        val current = _state.value
        if (!current.canContinueToTmdb || current.filter.listId != null || current.filter.categoryId != null) return
        tmdbJob?.cancel()
        _state.update { it.copy(loadingTmdb = true, error = null) }
        tmdbJob = viewModelScope.launch {
            fetchTmdbPage(current.filter, pageToLoad)
        }
    }

    /**
     * Fetches a TMDB page while excluding titles already shown locally, skipping ahead when a page
     * brings nothing new.
     */
    private suspend fun fetchTmdbPage(filter: VodDiscoverFilter, targetPage: Int) {
        try {
            // Local non-IPTV entries without a positive streamId have ids that are sent as TMDB
            // ids to exclude.
            val tmdbExclusions = _state.value.localItems
                .filter { it.kind != "iptv" && (it.streamId ?: 0) <= 0 && it.id > 0 }
                .map { it.id }
                .distinct()
            // Page 1 starts a new list; later pages extend the existing TMDB items.
            var accumulated = if (targetPage == 1) emptyList() else _state.value.tmdbItems
            val beforeCount = accumulated.size
            var requestPage = targetPage
            var sourcePage = targetPage
            var sourceTotalPages = 0
            var attempt = 0
            // Up to three pages are fetched until new TMDB items remain after removing local duplicates
            while (attempt < 3) {
                val response = backend.discoverVod(
                    type = filter.type,
                    source = "tmdb",
                    page = requestPage,
                    genre = filter.genreId,
                    country = filter.country,
                    language = filter.language,
                    yearFrom = filter.yearFrom,
                    yearTo = filter.yearTo,
                    runtimeFrom = filter.runtimeFrom,
                    runtimeTo = filter.runtimeTo,
                    person = filter.personId,
                    sort = filter.sort,
                    query = filter.query,
                    listId = null,
                    categoryId = null,
                    excludeTmdbIds = tmdbExclusions,
                )
                val responseItems = response.results.map { item ->
                    val resolvedPoster = backend.resolveMediaUrl(item.posterPath)
                    item.copy(posterPath = resolvedPoster)
                }
                sourcePage = response.page.coerceAtLeast(requestPage)
                sourceTotalPages = response.totalPages
                accumulated = partitionDiscoverItems(_state.value.localItems, accumulated + responseItems).tmdbItems
                // Stops as soon as something new survived deduplication or the last source page
                // was reached.
                if (accumulated.size > beforeCount || sourcePage >= sourceTotalPages) break
                requestPage = sourcePage + 1
                attempt += 1
            }
            // Partitioned again inside update against the latest local items, and totalResults is
            // replaced by the combined count rather than the server total.
            _state.update { s ->
                val partitioned = partitionDiscoverItems(s.localItems, accumulated)
                s.copy(
                    tmdbItems = partitioned.tmdbItems,
                    tmdbPage = sourcePage,
                    tmdbTotalPages = sourceTotalPages,
                    tmdbLoaded = true,
                    loadingTmdb = false,
                    totalResults = partitioned.localItems.size + partitioned.tmdbItems.size,
                )
            }
        } catch (error: ApiException) {
            _state.update {
                it.copy(
                    loadingTmdb = false,
                    error = error.displayMessage(context.getString(R.string.vod_err_tmdb_search)),
                )
            }
        }
    }

    /**
     * Pending suggestion and debounced search jobs are cancelled so they cannot apply an older
     * query after this one. A blank query becomes null, and person, list and category scope are
     * cleared.
     */
    fun submitSearch() {
        suggestionJob?.cancel()
        querySearchJob?.cancel()
        val query = _state.value.query.trim().ifBlank { null }
        _state.update { it.copy(suggestions = emptyList()) }
        applyFilter(
            _state.value.filter.copy(
                personId = null,
                personName = null,
                listId = null,
                categoryId = null,
                query = query,
            )
        )
    }

    /**
     * Suggestions follow after 300 ms and a search after 450 ms. Each keystroke cancels the
     * pending search, and the search is skipped when the trimmed text already equals the applied
     * query.
     */
    fun updateQuery(query: String) {
        _state.update { it.copy(query = query) }
        refreshSuggestions(query, _state.value.filter.type, debounceMs = 300L)
        querySearchJob?.cancel()
        val trimmed = query.trim().ifBlank { null }
        querySearchJob = viewModelScope.launch {
            delay(450)
            if (_state.value.filter.query != trimmed) {
                applyFilter(
                    _state.value.filter.copy(
                        personId = null,
                        personName = null,
                        listId = null,
                        categoryId = null,
                        query = trimmed,
                    )
                )
            }
        }
    }

    /**
     * Empty input clears suggestions at once instead of launching a load.
     */
    private fun refreshSuggestions(query: String, type: String, debounceMs: Long) {
        suggestionJob?.cancel()
        val trimmed = query.trim()
        if (trimmed.isEmpty()) {
            _state.update { it.copy(suggestions = emptyList()) }
            return
        }
        suggestionJob = viewModelScope.launch {
            refreshSuggestions(this@VodDiscoverViewModel, debounceMs, trimmed, type)
        }
    }

    /**
     * Clears the typed text and suggestions and stops a pending search, but leaves the already
     * applied query filter in place.
     */
    fun clearSuggestions() {
        suggestionJob?.cancel()
        querySearchJob?.cancel()
        _state.update { it.copy(suggestions = emptyList(), query = "") }
    }

    fun clearNotice() {
        _state.update { it.copy(notice = null) }
    }

    fun closeItemMenu() {
        _state.update { it.copy(contextMenu = null) }
    }

    /**
     * The menu appears immediately in a loading state; the target uses the screen's type when the
     * item carries none.
     */
    fun openItemMenu(item: VodDiscoverItemDto) {
        val target = resolveContentTarget(item, _state.value.filter.type)
        _state.update { it.copy(contextMenu = VodContextMenuState(item = item, target = target, playlistsLoading = true)) }
        viewModelScope.launch { loadItemMenu(this@VodDiscoverViewModel, target, item) }
    }

    /**
     * The target is taken from the menu when the call is made. Each update returns the state
     * unchanged if the menu was closed meanwhile. On success only the matching playlist's
     * containsItem flag is flipped.
     */
    fun togglePlaylistMembership(membership: VodPlaylistMembership) {
        val menu = _state.value.contextMenu ?: return
        val target = menu.target
        viewModelScope.launch {
            _state.update { s ->
                val current = s.contextMenu ?: return@update s
                s.copy(contextMenu = current.copy(actionBusy = true, playlistError = null))
            }
            try {
                when (target) {
                    is ContentTarget.TmdbDetail -> {
                        if (membership.containsItem) {
                            backend.removePlaylistTmdb(membership.playlistId, target.tmdbId)
                        } else {
                            backend.addPlaylistTmdb(membership.playlistId, target.tmdbId)
                        }
                    }
                    is ContentTarget.StreamDetail -> {
                        if (membership.containsItem) {
                            backend.removePlaylistStream(membership.playlistId, target.streamId)
                        } else {
                            backend.addPlaylistStream(membership.playlistId, target.streamId)
                        }
                    }
                }
                _state.update { s ->
                    val current = s.contextMenu ?: return@update s
                    val memberships = current.memberships.map { entry ->
                        if (entry.playlistId == membership.playlistId) {
                            entry.copy(containsItem = !membership.containsItem)
                        } else {
                            entry
                        }
                    }
                    s.copy(contextMenu = current.copy(actionBusy = false, memberships = memberships))
                }
            } catch (error: ApiException) {
                _state.update { s ->
                    val current = s.contextMenu ?: return@update s
                    s.copy(
                        contextMenu = current.copy(
                            actionBusy = false,
                            playlistError = error.displayMessage(context.getString(R.string.home_err_update_list)),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Example keys: a TV TMDB target with id 42 gives "tmdb:tv:42", and a stream with id 7 gives
     * "iptv:7". On success the tracker is told history changed, the menu closes and a notice is
     * shown.
     */
    fun markItemCompleted() {
        val menu = _state.value.contextMenu ?: return
        val watchKey = when (val target = menu.target) {
            is ContentTarget.TmdbDetail -> if (target.mediaType == "tv") {
                "tmdb:tv:${target.tmdbId}"
            } else {
                "tmdb:movie:${target.tmdbId}"
            }
            is ContentTarget.StreamDetail -> "iptv:${target.streamId}"
        }
        viewModelScope.launch {
            _state.update { s ->
                val current = s.contextMenu ?: return@update s
                s.copy(contextMenu = current.copy(actionBusy = true, playlistError = null))
            }
            try {
                backend.markWatchHistoryCompleted(watchKey)
                watchActivityTracker.markChanged()
                _state.update {
                    it.copy(
                        contextMenu = null,
                        notice = context.getString(R.string.home_notice_marked_watched),
                    )
                }
            } catch (error: ApiException) {
                _state.update { s ->
                    val current = s.contextMenu ?: return@update s
                    s.copy(
                        contextMenu = current.copy(
                            actionBusy = false,
                            playlistError = error.displayMessage(context.getString(R.string.home_err_mark_watched)),
                        ),
                    )
                }
            }
        }
    }

    companion object {
        /**
         * The item's own "movie" or "tv" wins over the fallback. An IPTV item without a streamId
         * falls back to a TMDB target using its id.
         */
        internal fun resolveContentTarget(item: VodDiscoverItemDto, fallbackType: String): ContentTarget {
            val mediaType = when {
                item.mediaType == "movie" -> "movie"
                item.mediaType == "tv" -> "tv"
                fallbackType == "tv" -> "tv"
                else -> "movie"
            }
            return if (item.kind == "iptv" && item.streamId != null) {
                ContentTarget.StreamDetail(item.streamId)
            } else {
                ContentTarget.TmdbDetail(mediaType, item.id)
            }
        }

        /**
         * An item counts as a stream when marked "iptv" or given a positive streamId. Example:
         * streamId 12 with mediaType "movie" gives "iptv:movie:12"; no streamId, id 550 and no
         * mediaType give "tmdb::550".
         */
        internal fun itemIdentityKey(item: VodDiscoverItemDto): String {
            val isStream = item.kind == "iptv" || (item.streamId ?: 0) > 0
            val id = if (isStream) item.streamId ?: item.id else item.id
            val prefix = if (isStream) "iptv" else "tmdb"
            return "$prefix:${item.mediaType.orEmpty()}:$id"
        }

        /**
         * First occurrence wins and local items are checked first, so TMDB items matching a local
         * identity are dropped, as are repeats within either list.
         */
        internal fun partitionDiscoverItems(
            localItems: List<VodDiscoverItemDto>,
            tmdbItems: List<VodDiscoverItemDto>,
        ): PartitionedDiscoverItems {
            val seen = mutableSetOf<String>()
            val localUnique = localItems.filter { seen.add(itemIdentityKey(it)) }
            val tmdbUnique = tmdbItems.filter { seen.add(itemIdentityKey(it)) }
            return PartitionedDiscoverItems(localItems = localUnique, tmdbItems = tmdbUnique)
        }

        /**
         * People stay in both movie and TV results; any other type leaves the list unfiltered.
         */
        internal fun filterSuggestionsForType(
            results: List<VodSuggestionItemDto>,
            type: String,
        ): List<VodSuggestionItemDto> {
            return when (type) {
                "movie" -> results.filter { it.mediaType == "movie" || it.mediaType == "person" }
                "tv" -> results.filter { it.mediaType == "tv" || it.mediaType == "person" }
                else -> results
            }
        }
    }

    /**
     * Result of partitionDiscoverItems, keeping the two lists separate so callers can show or
     * count them independently.
     */
    data class PartitionedDiscoverItems(
        val localItems: List<VodDiscoverItemDto>,
        val tmdbItems: List<VodDiscoverItemDto>,
    )
}
