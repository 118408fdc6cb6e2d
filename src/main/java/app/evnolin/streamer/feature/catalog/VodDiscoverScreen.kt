/*
 * The Movies, Series and Search destinations (VodDiscoverScreen) and the pieces they are built
 * from: the filter chips and their menus, the result cards, the TMDB continuation banner and the
 * load-more footer, the years/runtime dialog, and the focus flow of the search area.
 *
 * Supports the focus flow of a discover screen's search area: a capped suggestions column,
 * choosing which results-grid item takes focus, moving focus down out of the search field, and
 * handlers for query edits and search-field focus. The caller owns the MutableState holders and
 * passes them in. The focus handlers write those holders and the grid helpers read them. Restoring
 * grid focus therefore depends on the search field clearing the remembered index and restore flag
 * when it gains focus.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.core.network.VodSuggestionItemDto
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.MediaPosterCard
import app.evnolin.streamer.core.ui.StreamCardMetadata
import app.evnolin.streamer.core.ui.rememberIsTv
import app.evnolin.streamer.feature.navigation.ContentTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The Movies, Series and Search destinations: presetType "movie", "tv" or "all" (search, with the
 * search field, its suggestions and the type chip). Below come the filter chips, the results grid
 * (local results first, then the TMDB continuation under its banner) with a load-more footer, and
 * the menus and dialogs that the chips and the cards' long click open.
 */
@Composable
fun VodDiscoverScreen(
    state: VodDiscoverUiState,
    presetType: String,
    hasTmdb: Boolean,
    canContinueToTmdb: Boolean,
    onEnsureLoaded: (String, Int?, Int?) -> Unit,
    onSyncCapabilities: (Boolean, Boolean) -> Unit,
    onApplyFilter: (VodDiscoverFilter) -> Unit,
    onUpdateQuery: (String) -> Unit,
    onSubmitSearch: () -> Unit,
    onClearSuggestions: () -> Unit,
    onLoadMoreLocal: () -> Unit,
    onLoadMoreTmdb: () -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
    onOpenItemMenu: (VodDiscoverItemDto) -> Unit,
    onCloseItemMenu: () -> Unit,
    onTogglePlaylistMembership: (VodPlaylistMembership) -> Unit,
    onMarkItemCompleted: () -> Unit,
    onClearNotice: () -> Unit,
    listId: Int? = null,
    categoryId: Int? = null,
) {
    // Capabilities are synced before the first load, so it already knows whether TMDB is there.
    LaunchedEffect(hasTmdb, canContinueToTmdb) { onSyncCapabilities(hasTmdb, canContinueToTmdb) }
    LaunchedEffect(presetType, listId, categoryId) { onEnsureLoaded(presetType, listId, categoryId) }

    val filter = state.filter
    val isTv = rememberIsTv()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val coroutineScope = rememberCoroutineScope()
    val searchFieldFocus = remember { FocusRequester() }
    val firstSuggestionFocus = remember { FocusRequester() }
    val lastVisibleSuggestionFocus = remember { FocusRequester() }
    val firstFilterFocus = remember { FocusRequester() }
    val firstCardFocus = remember { FocusRequester() }
    val restoreCardFocus = remember { FocusRequester() }
    val lastCardFocus = remember { FocusRequester() }
    val bottomPaginationTarget = remember { FocusRequester() }
    val suggestionsListState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    val searchEditing = remember { mutableStateOf(!isTv) }
    val searchFieldValue = remember { mutableStateOf(TextFieldValue(state.query)) }
    val searchInteractions = remember { MutableInteractionSource() }
    val lastFocusedCardKey = remember { mutableStateOf<String?>(null) }
    val lastFocusedItemIndex = remember { mutableStateOf<Int?>(null) }
    val lastFocusedCardGridIndex = remember { mutableStateOf(0) }
    val lastFocusedPagination = remember { mutableStateOf(false) }
    val restoreGridFocus = remember { mutableStateOf(false) }
    val lastVisibleSuggestionIndex = remember { derivedStateOf { suggestionsListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 } }
    val typeMenuOpen = remember { mutableStateOf(false) }
    val genreMenuOpen = remember { mutableStateOf(false) }
    val countryMenuOpen = remember { mutableStateOf(false) }
    val languageMenuOpen = remember { mutableStateOf(false) }
    val yearRuntimeMenuOpen = remember { mutableStateOf(false) }
    val sortMenuOpen = remember { mutableStateOf(false) }

    // The view model may empty the query (clearSuggestions); the field follows.
    LaunchedEffect(state.query) {
        if (searchFieldValue.value.text != state.query) {
            searchFieldValue.value = TextFieldValue(state.query, TextRange(state.query.length))
        }
    }
    LaunchedEffect(searchInteractions, isTv) {
        if (isTv) searchInteractions.interactions.collect(SearchEditingOnRelease(keyboardController, searchEditing))
    }

    val countryOptions = TmdbMetadataFormatter.countryFilterOptions(
        selectedCode = filter.country,
        userCountry = state.userCountry,
        allowedCountries = state.searchCountries,
        allCountriesLabel = stringResource(R.string.vod_all_countries),
    )
    val languageOptions = TmdbMetadataFormatter.languageFilterOptions(
        selectedCode = filter.language,
        preferredLanguages = state.preferredLanguages,
        allowedLanguages = state.searchLanguages,
        allLanguagesLabel = stringResource(R.string.vod_all_languages),
    )

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (presetType == "all") {
            OutlinedTextField(
                value = searchFieldValue.value,
                onValueChange = { it.onQueryChangedState(state, onUpdateQuery, searchFieldValue) },
                readOnly = isTv && !searchEditing.value,
                placeholder = { Text(stringResource(R.string.vod_search_placeholder_all)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    keyboardController?.hide()
                    onSubmitSearch()
                }),
                interactionSource = searchInteractions,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(searchFieldFocus)
                    .onFocusChanged {
                        it.onFocusChangedState(isTv, lastFocusedCardKey, lastFocusedItemIndex, restoreGridFocus, searchEditing)
                    }
                    .onPreviewKeyEvent(
                        SearchKeyHandler(
                            isTv, keyboardController, focusManager, searchEditing, coroutineScope, searchFieldValue,
                            state, suggestionsListState, firstSuggestionFocus, firstFilterFocus,
                        ),
                    ),
            )
            if (state.suggestions.isNotEmpty()) {
                SuggestionsList(
                    suggestionsListState = suggestionsListState,
                    uiState = state,
                    onClearSuggestions = onClearSuggestions,
                    onOpenTarget = onOpenTarget,
                    selectedFilter = filter,
                    onFilterSelected = onApplyFilter,
                    lastVisibleSuggestionIndex = lastVisibleSuggestionIndex,
                    searchFieldFocusRequester = searchFieldFocus,
                    firstSuggestionFocusRequester = firstSuggestionFocus,
                    firstFilterFocusRequester = firstFilterFocus,
                    lastVisibleSuggestionFocusRequester = lastVisibleSuggestionFocus,
                )
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            vodDiscoverFilterChips(
                showTypeFilter = presetType == "all",
                uiState = state,
                filter = filter,
                typeMenuOpen = typeMenuOpen,
                requester = firstFilterFocus,
                modifier = Modifier,
                genreMenuOpen = genreMenuOpen,
                countryMenuOpen = countryMenuOpen,
                countryLabel = countryOptions.firstOrNull { it.value == filter.country }?.label ?: filter.country.orEmpty(),
                languageMenuOpen = languageMenuOpen,
                languageLabel = languageOptions.firstOrNull { it.value == filter.language }?.label ?: filter.language.orEmpty(),
                yearRuntimeMenuOpen = yearRuntimeMenuOpen,
                sortMenuOpen = sortMenuOpen,
                onClearSearch = onClearSuggestions,
                onFilterChange = onApplyFilter,
            )
        }
        AsyncStatusBanner(
            loading = state.loading,
            error = state.error,
            empty = state.localSettled && !state.loadingTmdb && state.items.isEmpty(),
            emptyMessage = stringResource(R.string.vod_empty),
            onRetry = { onApplyFilter(filter) },
        )

        val localItems = state.localItems
        val tmdbItems = state.tmdbItems
        val showTmdbBanner = tmdbItems.isNotEmpty() || state.loadingTmdb
        val tmdbHasMore = state.tmdbLoaded && state.tmdbPage < state.tmdbTotalPages
        val hasBottomLoadMore = state.localHasMore || tmdbHasMore
        val tmdbGridOffset = localItems.size + if (showTmdbBanner) 1 else 0
        val footerItemIndex = tmdbGridOffset + tmdbItems.size
        val sidebarFocusPagination = remember { mutableStateOf(false) }
        val sidebarFocusCardIndex = remember { mutableStateOf(0) }
        val localContent = VodGridLocalItemContent(
            localItems, filter, showTmdbBanner, hasBottomLoadMore, isTv, state, firstFilterFocus, firstCardFocus,
            restoreCardFocus, lastCardFocus, bottomPaginationTarget, coroutineScope, gridState, footerItemIndex,
            lastFocusedCardKey, lastFocusedCardGridIndex, lastFocusedPagination, onOpenTarget, onOpenItemMenu,
            sidebarFocusPagination, sidebarFocusCardIndex,
        )
        val tmdbContent = VodGridTmdbItemContent(
            tmdbItems, filter, tmdbGridOffset, hasBottomLoadMore, isTv, state, firstFilterFocus, firstCardFocus,
            restoreCardFocus, lastCardFocus, bottomPaginationTarget, coroutineScope, gridState, footerItemIndex,
            lastFocusedCardKey, lastFocusedCardGridIndex, lastFocusedPagination, onOpenTarget, onOpenItemMenu,
            sidebarFocusPagination, sidebarFocusCardIndex,
        )
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp),
            state = gridState,
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                count = localItems.size,
                key = VodGridKeyLookup({ _, item -> vodGridItemKey(item, filter.type, isTmdb = false) }, localItems),
                contentType = VodGridContentTypeLocal(localItems),
            ) { index -> localContent(this, index) }
            if (showTmdbBanner) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    TmdbContinuationBanner(
                        loadingInitial = state.loadingTmdb && tmdbItems.isEmpty(),
                        noLocalHits = localItems.isEmpty(),
                    )
                }
            }
            items(
                count = tmdbItems.size,
                key = VodGridKeyLookup({ _, item -> vodGridItemKey(item, filter.type, isTmdb = true) }, tmdbItems),
                contentType = VodGridContentTypeTmdb(tmdbItems),
            ) { index -> tmdbContent(this, index) }
            if (hasBottomLoadMore) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // Local pages come first; the TMDB pages follow once they run out.
                    LoadMoreFooterRow(
                        label = stringResource(if (state.localHasMore) R.string.vod_load_more else R.string.vod_load_more_tmdb),
                        enabled = !state.loadingMoreLocal && !state.loadingTmdb,
                        focusRequester = bottomPaginationTarget,
                        lastCardFocus = lastCardFocus,
                        sidebarFocusTarget = null,
                        hasItems = state.items.isNotEmpty(),
                        onFocused = { setLastFocusedPagination(lastFocusedPagination, true) },
                        onClick = if (state.localHasMore) onLoadMoreLocal else onLoadMoreTmdb,
                    )
                }
            }
        }
    }

    if (typeMenuOpen.value) {
        FilterOptionDialog(
            title = stringResource(R.string.vod_pick_type),
            options = listOf(
                FilterOption("all", stringResource(R.string.media_type_all)),
                FilterOption("movie", stringResource(R.string.media_type_movies)),
                FilterOption("tv", stringResource(R.string.media_type_series_plural)),
            ),
            selected = filter.type,
            onSelect = { onApplyFilter(filter.copy(type = it)) },
            onDismiss = { typeMenuOpen.value = false },
        )
    }
    if (genreMenuOpen.value) {
        FilterOptionDialog(
            title = stringResource(R.string.vod_pick_genre),
            options = listOf(FilterOption("", stringResource(R.string.vod_all_genres))) +
                state.genres.map { FilterOption(it.id, it.name) },
            selected = filter.genreId,
            onSelect = { onApplyFilter(filter.copy(genreId = it.ifEmpty { null })) },
            onDismiss = { genreMenuOpen.value = false },
        )
    }
    if (countryMenuOpen.value) {
        FilterOptionDialog(
            title = stringResource(R.string.vod_pick_country),
            options = countryOptions,
            selected = filter.country,
            onSelect = {
                if (it.isEmpty()) clearCountryFilter({}, onApplyFilter, filter)
                else onApplyFilter(filter.copy(country = it))
            },
            onDismiss = { countryMenuOpen.value = false },
        )
    }
    if (languageMenuOpen.value) {
        FilterOptionDialog(
            title = stringResource(R.string.vod_pick_language),
            options = languageOptions,
            selected = filter.language,
            onSelect = {
                if (it.isEmpty()) clearLanguageFilter(onApplyFilter, filter)
                else onApplyFilter(filter.copy(language = it))
            },
            onDismiss = { languageMenuOpen.value = false },
        )
    }
    if (sortMenuOpen.value) {
        // Without TMDB only the title sort exists.
        val sorts = if (state.hasTmdb) listOf("popularity", "rating", "year", "title") else listOf("title")
        FilterOptionDialog(
            title = stringResource(R.string.vod_pick_sort),
            options = sorts.map {
                FilterOption(
                    it,
                    stringResource(
                        when (it) {
                            "rating" -> R.string.vod_sort_rating
                            "year" -> R.string.vod_sort_year
                            "title" -> R.string.vod_sort_title
                            else -> R.string.vod_sort_popularity
                        },
                    ),
                )
            },
            selected = filter.sort,
            onSelect = { onApplyFilter(filter.copy(sort = it)) },
            onDismiss = { sortMenuOpen.value = false },
        )
    }
    if (yearRuntimeMenuOpen.value) {
        YearAndRuntimeDialog(
            filter = filter,
            onDismiss = { yearRuntimeMenuOpen.value = false },
            onApplyFilter = {
                yearRuntimeMenuOpen.value = false
                onApplyFilter(it)
            },
        )
    }
    state.contextMenu?.let { menu ->
        VodItemMenuDialog(menu, onOpenTarget, onTogglePlaylistMembership, onMarkItemCompleted, onCloseItemMenu)
    }
    state.notice?.let { notice ->
        AppDialog(stringResource(R.string.vod_notice_title), onClearNotice) {
            Text(notice)
            AppButton(onClick = onClearNotice, content = ComposableSingletonsVodDiscoverScreenKt.okLabel)
        }
    }
}

// One filter menu: picking an option applies it and closes the menu.
@Composable
private fun FilterOptionDialog(
    title: String,
    options: List<FilterOption>,
    selected: String?,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialog(title, onDismiss) {
        LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
            items(options, key = { it.value }) { option ->
                AppButton(
                    onClick = {
                        onDismiss()
                        onSelect(option.value)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    selected = option.value == selected.orEmpty(),
                ) { Text(option.label) }
            }
        }
        AppTextButton(onClick = onDismiss, content = ComposableSingletonsVodDiscoverScreenKt.closePickerLabel)
    }
}

// The long-click menu of a card: open it, mark it watched, and its membership in each writable
// playlist of its kind (a selected button means the playlist holds it; a click toggles that).
@Composable
private fun VodItemMenuDialog(
    menu: VodContextMenuState,
    onOpenTarget: (ContentTarget) -> Unit,
    onTogglePlaylistMembership: (VodPlaylistMembership) -> Unit,
    onMarkItemCompleted: () -> Unit,
    onClose: () -> Unit,
) {
    AppDialog(menu.item.title ?: menu.item.name ?: stringResource(R.string.vod_item_fallback), onClose) {
        AppButton(
            onClick = {
                onClose()
                onOpenTarget(menu.target)
            },
            content = ComposableSingletonsVodDiscoverScreenKt.openDetailsLabel,
        )
        AppButton(
            onClick = onMarkItemCompleted,
            enabled = !menu.actionBusy,
            content = ComposableSingletonsVodDiscoverScreenKt.markWatchedLabel,
        )
        when {
            menu.playlistsLoading -> CircularProgressIndicator()
            menu.memberships.isEmpty() && menu.playlistError == null -> Text(stringResource(R.string.vod_no_editable_lists))
        }
        menu.memberships.forEach { membership ->
            AppButton(
                onClick = { onTogglePlaylistMembership(membership) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !menu.actionBusy,
                selected = membership.containsItem,
            ) { Text(membership.name) }
        }
        menu.playlistError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        AppTextButton(onClick = onClose, content = ComposableSingletonsVodDiscoverScreenKt.closeMenuLabel)
    }
}

/**
 * Renders the suggestions in a LazyColumn capped at 220dp and forwards every focus requester and
 * state holder to each SuggestionItemContent row.
 */
@Composable
private fun SuggestionsList(
    suggestionsListState: LazyListState,
    uiState: VodDiscoverUiState,
    onClearSuggestions: () -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
    selectedFilter: VodDiscoverFilter,
    onFilterSelected: (VodDiscoverFilter) -> Unit,
    lastVisibleSuggestionIndex: State<Int>,
    searchFieldFocusRequester: FocusRequester,
    firstSuggestionFocusRequester: FocusRequester,
    firstFilterFocusRequester: FocusRequester,
    lastVisibleSuggestionFocusRequester: FocusRequester
) {
    LazyColumn(
        state = suggestionsListState,
        modifier = Modifier.heightIn(max = 220.dp)
    ) {
        val suggestions = uiState.suggestions
        // Keys combine mediaType and id, so entries of different media types that share an id stay
        // distinct. Lazy list keys must be unique, so the same pair appearing twice is not
        // allowed.
        itemsIndexed(
            items = suggestions,
            key = { _, item -> "${item.mediaType}:${item.id}" }
        ) { index, _ ->
            SuggestionItemContent(
                items = suggestions,
                onClearSuggestions = onClearSuggestions,
                onApplyFilter = onFilterSelected,
                filter = selectedFilter,
                onOpenTarget = onOpenTarget,
                firstSuggestionFocus = firstSuggestionFocusRequester,
                lastVisibleSuggestionFocus = lastVisibleSuggestionFocusRequester,
                uiState = uiState,
                lastVisibleSuggestionIndexState = lastVisibleSuggestionIndex,
                searchFieldFocus = searchFieldFocusRequester,
                firstFilterFocus = firstFilterFocusRequester
            )(this, index)
        }
    }
}

// True when focus should be restored and the grid item at [index] is currently laid out.
private fun isGridItemVisibleForFocus(
    enabled: Boolean,
    gridState: LazyGridState,
    restoreGridFocus: MutableState<Boolean>,
    index: Int
): Boolean =
    restoreGridFocus.value && enabled &&
        gridState.layoutInfo.visibleItemsInfo.any { it.index == index }

// Picks the grid index that should take focus: the remembered item (or the start of its row)
// if still visible, otherwise the first visible item; -1 when nothing can take focus.
private fun gridFocusTargetIndex(
    uiState: VodDiscoverUiState,
    gridState: LazyGridState,
    columns: Int,
    itemCount: Int,
    focusRestoreBlocked: State<Boolean>,
    lastFocusedItemIndex: MutableState<Int?>
): Int {
    // -1 signals that no grid item should take focus, either because there are no results or
    // because restoring focus is blocked.
    if (uiState.items.isEmpty() || focusRestoreBlocked.value) {
        return -1
    }
    val visibleIndices = gridState.layoutInfo.visibleItemsInfo.map { it.index }.toSet()
    // Only a remembered index that is inside 0 until itemCount and currently laid out counts;
    // otherwise the first visible item is used.
    val remembered = lastFocusedItemIndex.value?.takeIf { index ->
        index >= 0 && index < itemCount && index in visibleIndices
    }
    if (remembered != null) {
        var rowStart = remembered
        // Snaps to the first column of the remembered row. For example, with 4 columns, remembered
        // index 10 gives 10 / 4 * 4 = 8. If 8 is not visible, 10 itself is returned.
        if (columns > 1) {
            rowStart = rowStart / columns * columns
        }
        return if (rowStart in visibleIndices) rowStart else remembered
    }
    // Clamps the first visible index into the item range. The lower bound of 0 keeps the range
    // valid even when itemCount is 0.
    return gridState.firstVisibleItemIndex.coerceIn(0, (itemCount - 1).coerceAtLeast(0))
}

/**
 * Hides the keyboard, optionally waits for it to go, then focuses the first filter when there are
 * no suggestions or the first suggestion otherwise. If a direct request fails, it falls back to a
 * generic downward focus move.
 */
internal fun moveFocusDownFromSearch(
    resetSearchStateOnBlur: Boolean,
    keyboardController: SoftwareKeyboardController?,
    coroutineScope: CoroutineScope,
    searchEditingState: MutableState<Boolean>,
    uiState: VodDiscoverUiState,
    suggestionsListState: LazyListState,
    focusManager: FocusManager,
    firstSuggestionFocusRequester: FocusRequester,
    firstFilterFocusRequester: FocusRequester,
    waitForImeDismiss: Boolean
) {
    if (resetSearchStateOnBlur) searchEditingState.value = false
    keyboardController?.hide()
    coroutineScope.launch {
        if (waitForImeDismiss) {
            // Give the keyboard a frame and a short delay to go away before moving focus
            withFrameNanos { }
            delay(80)
        }

        // If no suggestions, jump directly to first filter
        if (uiState.suggestions.isEmpty()) {
            // requestFocus throws when its requester is not attached to any node, so failures are
            // folded into false here.
            val movedToFilter = runCatching {
                firstFilterFocusRequester.requestFocus()
            }.getOrDefault(false)

            if (!movedToFilter) {
                focusManager.moveFocus(FocusDirection.Down)
            }
            return@launch
        }

        // Have suggestions, focus first suggestion
        val directSuggestionFocus = runCatching {
            firstSuggestionFocusRequester.requestFocus()
        }.getOrDefault(false)

        if (!directSuggestionFocus) {
            // The first suggestion's requester may not be attached while row 0 is scrolled out of
            // composition. Scrolling to it and waiting one frame lets it attach before retrying.
            suggestionsListState.scrollToItem(0)
            withFrameNanos { }

            val suggestionFocus = runCatching {
                firstSuggestionFocusRequester.requestFocus()
            }.getOrDefault(false)

            if (!suggestionFocus) {
                focusManager.moveFocus(FocusDirection.Down)
            }
        }
    }
}

/**
 * Stores every edit, including cursor and selection changes, but forwards only real text changes,
 * so moving the cursor never re-triggers onQueryChange.
 */
private fun TextFieldValue.onQueryChangedState(
    uiState: VodDiscoverUiState,
    onQueryChange: (String) -> Unit,
    textFieldValue: MutableState<TextFieldValue>
) {
    textFieldValue.value = this
    if (text != uiState.query) {
        onQueryChange(text)
    }
}

private fun FocusState.onFocusChangedState(
    resetSearchStateOnBlur: Boolean,
    lastFocusedItemKeyState: MutableState<String?>,
    lastFocusedItemIndexState: MutableState<Int?>,
    restoreGridFocusState: MutableState<Boolean>,
    searchEditingState: MutableState<Boolean>
) {
    val focused = isFocused
    // Focusing the search field forgets the remembered grid item and disables restore, so
    // gridFocusTargetIndex falls back to the first visible item afterwards.
    if (focused) {
        lastFocusedItemKeyState.value = null
        lastFocusedItemIndexState.value = null
        restoreGridFocusState.value = false
    } else if (resetSearchStateOnBlur) {
        searchEditingState.value = false
    }
}

private fun filterButtonModifier(
    requester: FocusRequester?,
    modifier: Modifier,
    active: Boolean
): Modifier =
    if (active && requester != null) {
        // The requester goes ahead of the existing chain. Only the button flagged as first
        // attaches it, so firstFilterFocusRequester binds to a single node.
        Modifier.focusRequester(requester).then(modifier)
    } else {
        modifier
    }

/*
 * Adds the filter chip items to the discover screen's lazy row, each item shown only when its
 * filter or capability applies. Menu chips open menus by setting MutableState flags that the
 * caller passes in. Clear buttons send a changed filter through onFilterChange via the clear
 * helpers. The type and genre chips both pass a flag to filterButtonModifier that marks whichever
 * of them is first.
 */
// Filter chips shown in the LazyRow above the discover grid.
private fun LazyListScope.vodDiscoverFilterChips(
    showTypeFilter: Boolean,
    uiState: VodDiscoverUiState,
    filter: VodDiscoverFilter,
    typeMenuOpen: MutableState<Boolean>,
    requester: FocusRequester?,
    modifier: Modifier,
    genreMenuOpen: MutableState<Boolean>,
    countryMenuOpen: MutableState<Boolean>,
    countryLabel: String,
    languageMenuOpen: MutableState<Boolean>,
    languageLabel: String,
    yearRuntimeMenuOpen: MutableState<Boolean>,
    sortMenuOpen: MutableState<Boolean>,
    onClearSearch: () -> Unit,
    onFilterChange: (VodDiscoverFilter) -> Unit
) {
    if (showTypeFilter) {
        item {
            // "movie" and "tv" get their own labels; any other type value, including null, falls
            // back to the "all" label.
            val typeLabel = stringResource(
                when (filter.type) {
                    "movie" -> R.string.media_type_movies
                    "tv" -> R.string.media_type_series_plural
                    else -> R.string.media_type_all
                }
            )
            // Remembered with no keys, so the click lambda keeps the same identity across
            // recompositions; it only sets the flag that typeMenuOpen holds.
            val onOpenTypeMenu = remember { { typeMenuOpen.value = true } }
            // The type chip is always the first chip when it is shown.
            AppOutlinedButton(
                onClick = onOpenTypeMenu,
                modifier = filterButtonModifier(requester, modifier, true),
            ) { Text(stringResource(R.string.vod_filter_type, typeLabel)) }
        }
    }
    // The genre chip and the three other TMDB chips are added together or not at all, so without
    // TMDB the trailing chip comes right after the type chip.
    if (uiState.hasTmdb) {
        item {
            GenreFilterChip(uiState, showTypeFilter, filter, genreMenuOpen, requester, modifier)
        }
        countryFilterItem(modifier, countryMenuOpen, filter, countryLabel)
        languageFilterItem(modifier, languageMenuOpen, filter, languageLabel)
        yearRuntimeFilterItem(filter, modifier, yearRuntimeMenuOpen)
    }
    // Added on every composition, unlike the chips before it, and it also gets showTypeFilter and
    // uiState.
    sortFilterItem(filter, showTypeFilter, uiState, sortMenuOpen, requester, modifier)
    // isNullOrBlank means a null, empty or whitespace-only query shows no clear button.
    if (!filter.query.isNullOrBlank()) {
        item {
            // Keyed on filter, so the lambda is rebuilt when the filter changes and the clear
            // helper receives the current filter, not the one from first composition.
            val onClick = remember(onClearSearch, onFilterChange, filter) {
                { clearSearchFilter(onClearSearch, onFilterChange, filter) }
            }
            AppButton(
                onClick = onClick,
                modifier = modifier,
            ) { Text(stringResource(R.string.vod_clear_search, filter.query)) }
        }
    }
    if (filter.personId != null) {
        item {
            val personFallback = stringResource(R.string.vod_person_fallback)
            // Same keying as the search button, so clearing the person starts from the latest
            // filter.
            val onClick = remember(onFilterChange, filter) {
                { clearPersonFilter(onFilterChange, filter) }
            }
            AppButton(
                onClick = onClick,
                modifier = modifier,
            ) { Text(stringResource(R.string.vod_clear_person, filter.personName ?: personFallback)) }
        }
    }
    if (filter.listId != null) {
        item {
            val onClick = remember(onFilterChange, filter) {
                { clearListFilter(onFilterChange, filter) }
            }
            AppButton(
                onClick = onClick,
                modifier = modifier,
            ) { Text(stringResource(R.string.vod_clear_catalog_filter)) }
        }
    }
}

@Composable
private fun LazyItemScope.GenreFilterChip(
    uiState: VodDiscoverUiState,
    showTypeFilter: Boolean,
    filter: VodDiscoverFilter,
    genreMenuOpen: MutableState<Boolean>,
    requester: FocusRequester?,
    modifier: Modifier
) {
    // A null genreId, or one not found in uiState.genres, shows the "all" label; for example,
    // genreId 28 with no loaded genre 28 reads as "all".
    val genreName = uiState.genres.firstOrNull { it.id == filter.genreId }?.name ?: stringResource(R.string.vod_all)
    val onOpenGenreMenu = remember { { genreMenuOpen.value = true } }
    // The genre chip comes first when the type chip is hidden.
    AppOutlinedButton(
        onClick = onOpenGenreMenu,
        modifier = filterButtonModifier(requester, modifier, !showTypeFilter),
    ) { Text(stringResource(R.string.vod_filter_genre, genreName)) }
}

/*
 * Builds the lazy-list items for the discover screen's filter buttons and the helpers that reset
 * single filter fields. Each button only sets its MutableState menu flag to true, and the menus
 * that read those flags live elsewhere. Button labels come from the current VodDiscoverFilter. The
 * clear helpers never change that filter in place: they pass a copy with some fields set to null
 * to onFilterChange.
 */
private fun LazyListScope.countryFilterItem(
    modifier: Modifier,
    countryMenuOpen: MutableState<Boolean>,
    filter: VodDiscoverFilter,
    countryLabel: String,
) {
    item {
        // stringResource is composable, and these LazyListScope extensions are not, so every
        // string is read inside the item lambda.
        val allLabel = stringResource(R.string.vod_all)
        AppOutlinedButton(
            onClick = { countryMenuOpen.value = true },
            modifier = modifier,
        ) {
            // Shows the chosen country, or "all" while none is set.
            Text(
                stringResource(
                    R.string.vod_filter_country,
                    if (!filter.country.isNullOrBlank()) countryLabel else allLabel,
                ),
            )
        }
    }
}

private fun LazyListScope.languageFilterItem(
    modifier: Modifier,
    languageMenuOpen: MutableState<Boolean>,
    filter: VodDiscoverFilter,
    languageLabel: String,
) {
    item {
        // Read inside the item lambda for the same reason as in the country item.
        val allLabel = stringResource(R.string.vod_all)
        AppOutlinedButton(
            onClick = { languageMenuOpen.value = true },
            modifier = modifier,
        ) {
            // Shows the chosen language, or "all" while none is set.
            Text(
                stringResource(
                    R.string.vod_filter_language,
                    if (!filter.language.isNullOrBlank()) languageLabel else allLabel,
                ),
            )
        }
    }
}

private fun LazyListScope.yearRuntimeFilterItem(
    filter: VodDiscoverFilter,
    modifier: Modifier,
    yearRuntimeMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    item {
        // Any one of the four bounds being non-null is enough. For example, with only runtimeTo
        // set, the button shows the active text.
        val hasYearOrRuntime = filter.yearFrom != null ||
            filter.yearTo != null ||
            filter.runtimeFrom != null ||
            filter.runtimeTo != null
        AppOutlinedButton(
            onClick = { yearRuntimeMenuOpen.value = true },
            modifier = modifier,
        ) {
            Text(
                text = stringResource(
                    if (hasYearOrRuntime) R.string.vod_filter_years_runtime_active
                    else R.string.vod_filter_years_runtime,
                ),
            )
        }
    }
}

private fun LazyListScope.sortFilterItem(
    filter: VodDiscoverFilter,
    hasOtherFilters: Boolean,
    uiState: VodDiscoverUiState,
    sortMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
    requester: FocusRequester?,
    modifier: Modifier,
) {
    item {
        // A null or unrecognised sort value falls to the else branch. For example, null or
        // "newest" both show the popularity label.
        val sortLabel = stringResource(
            when (filter.sort) {
                "rating" -> R.string.vod_sort_rating
                "year" -> R.string.vod_sort_year
                "title" -> R.string.vod_sort_title
                else -> R.string.vod_sort_popularity
            },
        )
        // Unlike the other buttons, this one is built with filterButtonModifier and the focus
        // requester. Its active flag is true only when hasOtherFilters and uiState.hasTmdb are
        // both false.
        AppOutlinedButton(
            onClick = { sortMenuOpen.value = true },
            modifier = filterButtonModifier(
                requester = requester,
                modifier = modifier,
                active = !hasOtherFilters && !uiState.hasTmdb,
            ),
        ) {
            Text(stringResource(R.string.vod_filter_sort, sortLabel))
        }
    }
}

private fun clearCountryFilter(
    onDismiss: () -> Unit,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Runs onDismiss first, then sends a copy with only country set to null; all other fields are
    // carried over by copy.
    onDismiss()
    onFilterChange(filter.copy(country = null))
}

private fun clearYearRuntimeFilter(
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Only yearFrom and yearTo are set to null. runtimeFrom and runtimeTo keep their values in the
    // copy.
    onFilterChange(filter.copy(yearFrom = null, yearTo = null))
}

private fun clearSearchFilter(
    onClearSearch: () -> Unit,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Clears the typed text too, then sends a copy without the query.
    onClearSearch()
    onFilterChange(filter.copy(query = null))
}

private fun clearPersonFilter(
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    onFilterChange(filter.copy(personId = null, personName = null))
}

private fun clearListFilter(
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    onFilterChange(filter.copy(listId = null))
}

private fun clearLanguageFilter(
    onFilterChange: (VodDiscoverFilter) -> Unit,
    filter: VodDiscoverFilter,
) {
    // Sets only language to null. Unlike the country helper, this one makes no dismiss call.
    onFilterChange(filter.copy(language = null))
}

/*
 * Renders one discover item as a poster card. It turns the DTO's media type, availability and
 * dates into labels and a navigation target. Focus requesters from the caller are chained onto the
 * card so the grid can focus it as the first, restored or last card. On TV, Up from the top row
 * and Down from a card with a bottom target are redirected. Clicks, long clicks and focus gains
 * all call onFocused first.
 */
// Draws one VOD poster card with its focus, key and click handling.
@Composable
internal fun VodDiscoverGridCard(
    item: VodDiscoverItemDto,
    filterType: String,
    preferredLanguages: List<String>,
    isTv: Boolean,
    isFirstRow: Boolean,
    firstFilterFocus: FocusRequester,
    firstCardFocus: FocusRequester?,
    restoreCardFocus: FocusRequester?,
    lastCardFocus: FocusRequester?,
    paginationTarget: FocusRequester?,
    onScrollToFooterAction: () -> Unit,
    onLastFocusedCardChange: () -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
    onOpenMenuAction: () -> Unit = {},
) {
    // Only "tv" and "movie" are trusted from the item. Otherwise filterType is used if it is
    // "tv", and anything else becomes "movie". For example, mediaType null with filterType "tv"
    // gives "tv", and with "person" gives "movie".
    val type = when (item.mediaType) {
        "tv" -> "tv"
        "movie" -> "movie"
        else -> filterType.takeIf { it == "tv" } ?: "movie"
    }
    // The title falls back from title to name to a label built from the id. The year is the first
    // four characters of the release or first-air date, so "2019-05-01" gives "2019", and a blank
    // result shows no year.
    MediaPosterCard(
        title = item.title ?: item.name ?: "TMDB #${item.id}",
        imageUrl = item.posterPath,
        badge = stringResource(if (type == "tv") R.string.media_type_series else R.string.media_type_movie),
        qualityBadge = StreamCardMetadata.bestQualityLabel(item.availability?.resolutions.orEmpty()),
        languageBadge = StreamCardMetadata.resolveLanguageBadge(
            audioLanguages = item.availability?.audioLanguages.orEmpty(),
            subtitleLanguages = item.availability?.subtitleLanguages.orEmpty(),
            preferredLanguages = preferredLanguages,
            mismatchLabel = stringResource(R.string.badge_no_preferred_language),
        ),
        ratingText = StreamCardMetadata.formatRating(item.voteAverage),
        yearText = (item.releaseDate ?: item.firstAirDate)?.take(4)?.takeIf { it.isNotBlank() },
        availabilityBadge = StreamCardMetadata.availabilityLabelResId(item.availability?.status)?.let { stringResource(it) },
        onClick = {
            onLastFocusedCardChange()
            onOpenTarget(
                if (item.kind == "iptv" && item.streamId != null) {
                    // Only IPTV items that carry a streamId open the stream detail.
                    ContentTarget.StreamDetail(streamId = item.streamId)
                } else {
                    // IPTV items without a streamId also land here, using the derived type and the
                    // item id.
                    ContentTarget.TmdbDetail(mediaType = type, tmdbId = item.id)
                },
            )
        },
        onLongClick = {
            onLastFocusedCardChange()
            onOpenMenuAction()
        },
        modifier = Modifier
            .onFocusChanged { focusState ->
                if (focusState.isFocused) onLastFocusedCardChange()
            }
            .then(if (firstCardFocus != null) Modifier.focusRequester(firstCardFocus) else Modifier)
            .then(if (restoreCardFocus != null) Modifier.focusRequester(restoreCardFocus) else Modifier)
            .then(if (lastCardFocus != null) Modifier.focusRequester(lastCardFocus) else Modifier)
            .then(
                if (isTv && isFirstRow) {
                    // Pressing Up from the first grid row on TV moves focus to the first filter.
                    Modifier.focusProperties { up = firstFilterFocus }
                } else {
                    Modifier
                },
            )
            .then(
                if (paginationTarget != null) {
                    // The preview handler sees Down before the card's own handling, and it reacts
                    // only to KeyDown, not KeyUp.
                    Modifier.onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                            // runCatching turns any exception from requestFocus into false, just
                            // like a refused move.
                            val moved = runCatching { paginationTarget.requestFocus() }.getOrDefault(false)
                            // If focus did not move, the caller scrolls toward the footer instead.
                            if (!moved) onScrollToFooterAction()
                            // Down is consumed either way, so default downward focus traversal
                            // never runs.
                            true
                        } else {
                            // Other keys and event types pass through untouched.
                            false
                        }
                    }
                } else {
                    Modifier
                },
            ),
    )
}

/*
 * Builds two pieces of the catalog discover screen: a header above continuation results and a
 * centered footer button that loads more. The footer button takes its focus requesters from the
 * caller and reports each time it gains focus. It also catches D-pad up so focus jumps straight
 * back to the last card when the list has items.
 */
/**
 * Header above the TMDB continuation results, with a subline while the first page loads
 * or when no local titles matched.
 */
@Composable
private fun TmdbContinuationBanner(
    loadingInitial: Boolean,
    noLocalHits: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = stringResource(R.string.vod_more_from_tmdb),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleSmall,
        )
        // The first true branch wins, so if both flags are true only the loading line shows; if
        // both are false only the title is drawn.
        when {
            loadingInitial -> {
                Text(
                    text = stringResource(R.string.vod_loading_tmdb),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            noLocalHits -> {
                Text(
                    text = stringResource(R.string.vod_no_local_hits),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * A footer button whose focus is steered by requesters owned by the caller. hasItems decides
 * whether D-pad up is redirected at all.
 */
@Composable
private fun LoadMoreFooterRow(
    label: String,
    enabled: Boolean,
    focusRequester: FocusRequester,
    lastCardFocus: FocusRequester,
    sidebarFocusTarget: FocusRequester?,
    hasItems: Boolean,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    // D-pad up from the footer goes back to the last card, falling back to regular focus search.
    val onPreviewKey = remember(lastCardFocus, hasItems, focusManager) {
        { event: KeyEvent ->
            var handled = false
            // Only KeyDown is handled, so the matching KeyUp passes through untouched. With no
            // items the event is not consumed and default handling runs.
            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp && hasItems) {
                // runCatching guards requestFocus, which throws when the requester is not attached
                // to a composed node. isSuccess only means no exception was thrown.
                val movedDirect = runCatching { lastCardFocus.requestFocus() }.isSuccess
                // Because of short-circuiting, moveFocus runs only when the direct request failed.
                // Returning true consumes the event so focus is not moved a second time.
                handled = movedDirect || focusManager.moveFocus(FocusDirection.Up)
            }
            handled
        }
    }
    // Keyed on onFocused so a new callback from the caller replaces the old one. It fires only on
    // gaining focus, never on losing it.
    val onFocusChange = remember(onFocused) {
        { state: FocusState ->
            if (state.isFocused) onFocused()
        }
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        AppOutlinedButton(
            onClick = onClick,
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged(onFocusChange)
                .then(
                    if (sidebarFocusTarget != null) {
                        // A second requester lets the sidebar target this same button. When it is
                        // null, the plain Modifier adds nothing.
                        Modifier.focusRequester(sidebarFocusTarget)
                    } else {
                        Modifier
                    },
                )
                .onPreviewKeyEvent(onPreviewKey),
            enabled = enabled,
        ) {
            Text(text = label)
        }
    }
}

/*
 * Shows a dialog for editing the year range and maximum runtime of a VOD discover filter, offering
 * decade and runtime presets alongside free-text fields. The text field states are seeded from the
 * incoming filter and reset whenever the matching filter value changes. Presets, field states,
 * focus requesters, the filter and both callbacks are all handed to YearAndRuntimeDialogBody,
 * which builds the dialog body inside AppDialog.
 */
@Composable
private fun YearAndRuntimeDialog(
    filter: VodDiscoverFilter,
    onDismiss: () -> Unit,
    onApplyFilter: (VodDiscoverFilter) -> Unit,
) {
    // The first preset has a null lower bound, so it means everything up to 1969. This list is
    // rebuilt on every composition because stringResource must be called from composable code,
    // which the remember lambda is not.
    val decadePresets = listOf(
        DecadePreset(stringResource(R.string.vod_decade_older), null, 1969),
        DecadePreset(stringResource(R.string.vod_decade_70s), 1970, 1979),
        DecadePreset(stringResource(R.string.vod_decade_80s), 1980, 1989),
        DecadePreset(stringResource(R.string.vod_decade_90s), 1990, 1999),
        DecadePreset(stringResource(R.string.vod_decade_2000s), 2000, 2009),
        DecadePreset(stringResource(R.string.vod_decade_2010s), 2010, 2019),
        DecadePreset(stringResource(R.string.vod_decade_2020s), 2020, 2029),
    )
    // Only a type of "tv" gets the short episode lengths; any other type, including null, gets the
    // film lengths. Values are in minutes.
    val runtimePresets = remember(filter.type) {
        if (filter.type == "tv") listOf(
            RuntimePreset("30 min", 30),
            RuntimePreset("45 min", 45),
            RuntimePreset("1 h", 60),
        ) else listOf(
            RuntimePreset("1h 30 min", 90),
            RuntimePreset("1h 45 min", 105),
            RuntimePreset("2h", 120),
            RuntimePreset("2h 30 min", 150),
        )
    }
    // A null bound becomes an empty string, which leaves the field blank.
    val fromText = filter.yearFrom?.toString().orEmpty()
    val toText = filter.yearTo?.toString().orEmpty()
    val runtimeText = filter.runtimeTo?.toString().orEmpty()
    // Keying on yearFrom throws away typed text when the filter's value changes. The selection at
    // the text length puts the cursor at the end, so "1995" gets the cursor at 4.
    val fromState = remember(filter.yearFrom) {
        mutableStateOf(TextFieldValue(fromText, TextRange(fromText.length)))
    }
    val toState = remember(filter.yearTo) {
        mutableStateOf(TextFieldValue(toText, TextRange(toText.length)))
    }
    val runtimeState = remember(filter.runtimeTo) {
        mutableStateOf(TextFieldValue(runtimeText, TextRange(runtimeText.length)))
    }

    // Focus targets for the dialog's rows and fields.
    val yearPresetFocus = remember { FocusRequester() }
    val runtimePresetFocus = remember { FocusRequester() }
    val fromFocus = remember { FocusRequester() }
    val toFocus = remember { FocusRequester() }
    val runtimeFocus = remember { FocusRequester() }
    val applyFocus = remember { FocusRequester() }

    // The dialog opens with focus on the first decade preset.
    AppDialog(stringResource(R.string.vod_years_runtime_title), onDismiss, initialFocus = yearPresetFocus) {
        YearAndRuntimeDialogBody(
            yearField = fromState,
            yearToField = toState,
            runtimeField = runtimeState,
            yearFocus = fromFocus,
            yearToFocus = toFocus,
            runtimeFocus = runtimeFocus,
            yearPresetFocus = yearPresetFocus,
            runtimePresetFocus = runtimePresetFocus,
            applyFocus = applyFocus,
            yearPresets = decadePresets,
            runtimePresets = runtimePresets,
            currentFilter = filter,
            onFilterChange = onApplyFilter,
            onDismiss = onDismiss,
        )
    }
}

/*
 * Lays out the body of a year-and-runtime filter dialog: preset chip rows, year-from and year-to
 * fields, a max-runtime field and Apply, Clear and Close buttons. The caller owns the three
 * text-field states and every FocusRequester, so typed text and focus targets live outside this
 * composable. Each FocusRequester is attached to its component here, and the fields' downTarget,
 * leftTarget and rightTarget and the buttons' focusProperties link them for D-pad movement. Apply and
 * Clear build their result through applyYearAndRuntimeFilter and resetYearAndRuntimeFilter, then report it
 * through onFilterChange.
 */
// Body of the year and runtime dialog: year presets, the year range fields,
// runtime presets, the max runtime field and the action buttons.
@Composable
private fun ColumnScope.YearAndRuntimeDialogBody(
    yearField: MutableState<TextFieldValue>,
    yearToField: MutableState<TextFieldValue>,
    runtimeField: MutableState<TextFieldValue>,
    yearFocus: FocusRequester,
    yearToFocus: FocusRequester,
    runtimeFocus: FocusRequester,
    yearPresetFocus: FocusRequester,
    runtimePresetFocus: FocusRequester,
    applyFocus: FocusRequester,
    yearPresets: List<DecadePreset>,
    runtimePresets: List<RuntimePreset>,
    currentFilter: VodDiscoverFilter,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    // The chip row wraps onto more lines when it runs out of width, with 8dp gaps both ways.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The chips get both year states and yearPresetFocus, so they are the target for any focus
        // move to that requester.
        DecadePresetButtons(yearPresets, yearPresetFocus, yearField, yearToField)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both year fields have weight 1f, so they split the row equally, and down from either one
        // goes to the runtime preset chips.
        YearRuntimeNumberField(
            value = yearField.value,
            onValueChange = { yearField.value = it },
            label = stringResource(R.string.vod_year_from),
            modifier = Modifier.weight(1f).focusRequester(yearFocus),
            downTarget = runtimePresetFocus,
            rightTarget = yearToFocus,
        )
        // The mirror of the year-from field: left returns to year-from, and it has no right
        // neighbour.
        YearRuntimeNumberField(
            value = yearToField.value,
            onValueChange = { yearToField.value = it },
            label = stringResource(R.string.vod_year_to),
            modifier = Modifier.weight(1f).focusRequester(yearToFocus),
            downTarget = runtimePresetFocus,
            leftTarget = yearFocus,
        )
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The runtime chips get only runtimeField, so they cannot change the year fields.
        RuntimePresetButtons(runtimePresets, runtimePresetFocus, runtimeField)
    }
    // Down from this full-width field goes straight to Apply, and every button points back up to
    // this field.
    YearRuntimeNumberField(
        value = runtimeField.value,
        onValueChange = { runtimeField.value = it },
        label = stringResource(R.string.vod_max_runtime),
        modifier = Modifier.fillMaxWidth().focusRequester(runtimeFocus),
        downTarget = applyFocus,
    )
    // Moving up from any action button returns to the runtime field.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The three field states and currentFilter go to applyYearAndRuntimeFilter, which makes the
        // new filter; this lambda never calls onDismiss.
        AppButton(
            onClick = {
                applyYearAndRuntimeFilter(currentFilter, onFilterChange, yearField, yearToField, runtimeField)
            },
            modifier = Modifier.focusRequester(applyFocus).focusProperties { up = runtimeFocus },
            compact = true,
        ) {
            Text(stringResource(R.string.action_apply))
        }
        // Clear passes only currentFilter, so this handler leaves the field text unchanged.
        AppOutlinedButton(
            onClick = { resetYearAndRuntimeFilter(currentFilter, onFilterChange) },
            modifier = Modifier.focusProperties { up = runtimeFocus },
        ) {
            Text(stringResource(R.string.action_clear))
        }
        // Close only calls onDismiss, so text typed but not applied is never passed to
        // onFilterChange.
        AppOutlinedButton(
            onClick = onDismiss,
            modifier = Modifier.focusProperties { up = runtimeFocus },
        ) {
            Text(stringResource(R.string.action_close))
        }
    }
}

/*
 * Renders year-range and runtime preset buttons inside a FlowRow and turns the edited text fields
 * into filter updates. Each button compares its own preset text with the current field text to
 * decide whether it shows as selected. A click either fills the fields with the preset or clears
 * them. The apply function parses the field texts into numbers on a copy of the filter, and the
 * reset function nulls the same four fields.
 */
@Composable
internal fun FlowRowScope.DecadePresetButtons(
    presets: List<DecadePreset>,
    firstPresetFocus: FocusRequester,
    yearFrom: MutableState<TextFieldValue>,
    yearTo: MutableState<TextFieldValue>,
) {
    // Only the button at index 0 takes the supplied FocusRequester, so focus can be moved to the
    // first preset of the row.
    presets.forEachIndexed { index, preset ->
        val from = preset.from?.toString().orEmpty()
        val to = preset.to.toString()
        // Both fields must match; for example, a 1990 to 1999 preset is selected only when the
        // fields read "1990" and "1999".
        val selected = yearFrom.value.text == from && yearTo.value.text == to
        AppButton(
            onClick = {
                // Clicking the preset that is already selected clears both year fields.
                if (selected) {
                    setYearFieldValue(yearFrom, TextFieldValue(""))
                    setYearFieldValue(yearTo, TextFieldValue(""))
                } else {
                    // The TextRange at the text's length puts the cursor after the inserted year.
                    setYearFieldValue(yearFrom, TextFieldValue(from, TextRange(from.length)))
                    setYearFieldValue(yearTo, TextFieldValue(to, TextRange(to.length)))
                }
            },
            modifier = if (index == 0) Modifier.focusRequester(firstPresetFocus) else Modifier,
            selected = selected,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
        ) { Text(preset.label) }
    }
}

@Composable
internal fun FlowRowScope.RuntimePresetButtons(
    presets: List<RuntimePreset>,
    firstPresetFocus: FocusRequester,
    runtime: MutableState<TextFieldValue>,
) {
    presets.forEachIndexed { index, preset ->
        val minutes = preset.minutes.toString()
        // Matching is by exact text, so "090" typed in the field does not select a 90-minute
        // preset.
        val selected = runtime.value.text == minutes
        AppButton(
            onClick = {
                // Clicking the preset that is already selected clears the runtime field.
                setRuntimeMaxFieldValue(runtime, if (selected) {
                    TextFieldValue("")
                } else {
                    TextFieldValue(minutes, TextRange(minutes.length))
                })
            },
            modifier = if (index == 0) Modifier.focusRequester(firstPresetFocus) else Modifier,
            selected = selected,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
        ) { Text(preset.label) }
    }
}

private fun applyYearAndRuntimeFilter(
    filter: VodDiscoverFilter,
    onFilterChange: (VodDiscoverFilter) -> Unit,
    yearFrom: MutableState<TextFieldValue>,
    yearTo: MutableState<TextFieldValue>,
    runtime: MutableState<TextFieldValue>,
) {
    // toIntOrNull turns empty or non-numeric text into null, which clears that bound.
    // runtimeFrom is always nulled, so only runtimeTo carries the runtime.
    onFilterChange(
        filter.copy(
            yearFrom = yearFrom.value.text.toIntOrNull(),
            yearTo = yearTo.value.text.toIntOrNull(),
            runtimeFrom = null,
            runtimeTo = runtime.value.text.toIntOrNull(),
        ),
    )
}

private fun resetYearAndRuntimeFilter(
    filter: VodDiscoverFilter,
    onFilterChange: (VodDiscoverFilter) -> Unit,
) {
    // Clears the same four fields that the apply function sets, and keeps the rest of the filter
    // unchanged.
    onFilterChange(filter.copy(yearFrom = null, yearTo = null, runtimeFrom = null, runtimeTo = null))
}

/*
 * Renders a compact number field that keeps its text to at most four digits and, on TV, allows
 * typing only while a local editing flag is set. A touch release or cancel, or a centre or Enter
 * key, sets the flag and shows the keyboard. The flag is cleared by losing focus, by the Done
 * action, or by leaving the field with a direction key. Arrow keys are caught in the preview
 * phase: up and down always leave the field, while left and right leave only at a caret edge or
 * when the field is not being edited. The neighbour focus requesters are optional, and the focus
 * manager's own search is the fallback.
 */
// A digits-only text field (at most four digits) that handles directional key
// moves to neighbouring targets and, on TV, only edits after an explicit confirm.
@Composable
private fun YearRuntimeNumberField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    upTarget: FocusRequester? = null,
    downTarget: FocusRequester? = null,
    leftTarget: FocusRequester? = null,
    rightTarget: FocusRequester? = null
) {
    val isTv = rememberIsTv()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Starts true off TV, so phones and tablets can edit at once. On TV the field starts read-only
    // until the user confirms.
    var editingOnTv by remember { mutableStateOf(!isTv) }
    val interactionSource = remember { MutableInteractionSource() }

    // Runs only on TV, where a finished or cancelled press counts as a confirm. The effect
    // restarts if isTv changes.
    LaunchedEffect(interactionSource, isTv) {
        if (!isTv) return@LaunchedEffect
        interactionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release ||
                interaction is PressInteraction.Cancel
            ) {
                editingOnTv = true
                keyboardController?.show()
            }
        }
    }

    // Leaves edit mode and moves focus to the given target, falling back to the focus manager.
    fun moveOrFallback(
        requester: FocusRequester?,
        direction: FocusDirection
    ): Boolean {
        if (isTv) editingOnTv = false
        keyboardController?.hide()
        // runCatching covers requestFocus throwing when the requester is not attached to a node. A
        // failed or false request falls through to the focus manager.
        if (requester != null && runCatching { requester.requestFocus() }.getOrDefault(false)) {
            return true
        }
        // Returns whether focus actually moved, so the key event is consumed only when the move
        // succeeds.
        return focusManager.moveFocus(direction)
    }

    // onValueChange strips non-digits and keeps at most four. For example, pasting "19a845" with
    // the caret at 6 yields "1984", and the caret is clamped to 4.
    OutlinedTextField(
        value = value,
        onValueChange = { raw ->
            val digits = raw.text.filter(Char::isDigit).take(4)
            val nextCursor = raw.selection.start.coerceIn(0, digits.length)
            onValueChange(
                TextFieldValue(
                    text = digits,
                    selection = TextRange(nextCursor)
                )
            )
        },
        readOnly = isTv && !editingOnTv,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            if (isTv) editingOnTv = false
            keyboardController?.hide()
        }),
        interactionSource = interactionSource,
        modifier = modifier
            .onFocusChanged { focusState ->
                if (!focusState.isFocused && isTv) {
                    // Dropping edit mode on blur means that returning to the field on TV starts
                    // read-only again.
                    editingOnTv = false
                }
            }
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Only KeyDown is handled; KeyUp and other types pass through to the field.
                    return@onPreviewKeyEvent false
                }
                when {
                    // Confirm keys are taken only while not editing. Once editing, Enter falls to
                    // the else branch and reaches the field and IME.
                    isTv &&
                        !editingOnTv &&
                        (
                            event.key == Key.DirectionCenter ||
                                event.key == Key.Enter ||
                                event.key == Key.NumPadEnter
                        ) -> {
                        editingOnTv = true
                        keyboardController?.show()
                        true
                    }
                    // Up and down leave even mid-edit, because a single-line field has no vertical
                    // caret movement to lose.
                    event.key == Key.DirectionUp -> moveOrFallback(upTarget, FocusDirection.Up)
                    event.key == Key.DirectionDown ->
                        moveOrFallback(downTarget, FocusDirection.Down)
                    event.key == Key.DirectionLeft -> {
                        // With "2024" and the caret at 0, atStart is true and focus moves left.
                        // With the caret at 2, false is returned and the field moves the caret. A
                        // range selection never counts as the start.
                        val atStart = value.selection.collapsed && value.selection.start == 0
                        if ((isTv && !editingOnTv) || atStart) {
                            moveOrFallback(leftTarget, FocusDirection.Left)
                        } else {
                            false
                        }
                    }
                    event.key == Key.DirectionRight -> {
                        val atEnd = value.selection.collapsed &&
                            value.selection.start == value.text.length
                        // With "2024", atEnd needs a collapsed caret at 4. On TV while read-only,
                        // right leaves wherever the caret is.
                        if ((isTv && !editingOnTv) || atEnd) {
                            moveOrFallback(rightTarget, FocusDirection.Right)
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
    )
}

/*
 * Thin wrappers over Compose state holders: each setter assigns its value straight into a
 * MutableState, which makes composables reading that state recompose, and each reader returns the
 * current value. The one function with logic is the Done keyboard handler, which can clear the
 * year/runtime focus flag that the focus reader reports before it hides the soft keyboard.
 */
// State readers, state setters and a keyboard action handler used by the discover
// screen's composables and input fields.

private fun yearRuntimeNumberFieldFocused(focusedSignal: MutableState<Boolean>): Boolean {
	return focusedSignal.value
}

private fun setYearRuntimeNumberFieldFocused(
    focusedSignal: androidx.compose.runtime.MutableState<Boolean>,
    focused: Boolean,
) {
    focusedSignal.value = focused
}

/**
 * Focus is cleared only when clearFocusOnDone is true, but the keyboard is hidden in both cases.
 */
private fun onYearRuntimeNumberFieldDone(
    clearFocusOnDone: Boolean,
    keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    yearRuntimeFieldFocusedSignal: androidx.compose.runtime.MutableState<Boolean>,
    scope: androidx.compose.foundation.text.KeyboardActionScope,
) {
    if (clearFocusOnDone) {
        // This writes the same flag that yearRuntimeNumberFieldFocused reads, so that reader
        // returns false after Done.
        setYearRuntimeNumberFieldFocused(yearRuntimeFieldFocusedSignal, false)
    }
    // With a null controller the call is skipped and nothing is hidden.
    keyboardController?.hide()
}

private fun setVodDiscoverQuery(
    state: androidx.compose.runtime.MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun setVodDiscoverNumber(
    state: androidx.compose.runtime.MutableState<Int?>,
    value: Int?,
) {
    // The value is stored as given, including null, with no range check.
    state.value = value
}

private fun setVodDiscoverFilter(
    state: androidx.compose.runtime.MutableState<VodDiscoverFilter>,
    value: VodDiscoverFilter,
) {
    state.value = value
}

private fun isVodDiscoverFlagSet(state: State<Boolean>): Boolean = state.value

private fun vodDiscoverIntValue(state: State<Int>): Int = state.value

private fun setVodDiscoverTextValue(
    state: androidx.compose.runtime.MutableState<TextFieldValue>,
    value: TextFieldValue,
) {
    state.value = value
}

private fun vodDiscoverCount(state: State<Int>): Int = state.value

private fun setYearFieldValue(state: androidx.compose.runtime.MutableState<TextFieldValue>, value: TextFieldValue) {
	// The whole TextFieldValue is stored, so the cursor and selection are kept along with the
	// text.
	state.value = value
}

private fun setRuntimeMinFieldValue(state: androidx.compose.runtime.MutableState<TextFieldValue>, value: TextFieldValue) {
	state.value = value
}

private fun setRuntimeMaxFieldValue(state: androidx.compose.runtime.MutableState<TextFieldValue>, value: TextFieldValue) {
	state.value = value
}

internal fun getSearchEditing(state: State<Boolean>): Boolean = state.value

internal fun setSearchEditing(state: MutableState<Boolean>, editing: Boolean) {
    state.value = editing
}

internal fun getSearchFieldValue(state: State<TextFieldValue>): TextFieldValue = state.value

internal fun setLastFocusedCardKey(state: MutableState<String?>, key: String?) {
    state.value = key
}

internal fun setLastFocusedCardGridIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

internal fun setLastFocusedPagination(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

internal fun State<Int>.getLastVisibleSuggestionIndex(): Int = value

// Grid keys follow the view model's item identity, so a local and a TMDB card never share a key.
internal fun vodGridItemKey(source: VodDiscoverItemDto, filterType: String, isTmdb: Boolean): String =
    "${if (isTmdb) "tmdb" else "local"}:$filterType:${VodDiscoverViewModel.itemIdentityKey(source)}"
