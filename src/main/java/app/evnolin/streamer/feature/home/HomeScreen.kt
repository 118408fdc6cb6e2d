/*
 * Renders the home feed as one lazy column holding a top menu, an empty-state panel, the
 * continue-watching row and the catalog rows. On top of that it overlays a paged watch-history
 * dialog and a per-item context menu, both chosen by flags in HomeUiState. All data arrives
 * through state and every change leaves through the callbacks. The screen itself keeps only focus
 * bookkeeping: the current row, the last focused card, and requesters shared between the rows, the
 * top menu and the dialogs. Focus is placed by three mechanisms: auto-focus on the first card once
 * loading ends with no overlay open, restoring a card when a detail screen closes, and sending the
 * Up key to the top menu.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.core.network.HomeRowOptionDto
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.MediaPosterCard
import app.evnolin.streamer.core.ui.OnDetailClosed
import app.evnolin.streamer.core.ui.RequestInitialFocus
import app.evnolin.streamer.core.ui.StreamCardMetadata
import app.evnolin.streamer.core.ui.rememberIsCompactLayout
import app.evnolin.streamer.core.ui.rememberIsTv
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.launch

/**
 * firstCardFocus is owned by the caller and handed to exactly one row. shouldAutoFocusFirstCard
 * and onInitialCardFocused form a handshake: the callback fires only after a focus request really
 * succeeded, so the caller can then drop the flag.
 */
@Composable
fun HomeScreen(
    state: HomeUiState,
    listState: LazyListState = rememberLazyListState(),
    firstCardFocus: FocusRequester? = null,
    detailActive: Boolean = false,
    shouldAutoFocusFirstCard: Boolean = false,
    onInitialCardFocused: () -> Unit = {},
    onRefresh: () -> Unit,
    onOpenTarget: (ContentTarget) -> Unit,
    onOpenList: (mediaType: String, listId: String) -> Unit,
    onOpenPlaylist: (playlistId: Int) -> Unit = {},
    onOpenCategoryDiscover: (mediaType: String, categoryId: Int) -> Unit = { _, _ -> },
    onOpenHistory: (page: Int) -> Unit,
    onCloseHistory: () -> Unit,
    onOpenContinueMenu: (HomeMediaDto) -> Unit,
    onOpenCatalogItemMenu: (
        item: HomeMediaDto,
        row: HomeListDto,
    ) -> Unit,
    onCloseContextMenu: () -> Unit,
    onTogglePlaylistMembership: (HomePlaylistMembership) -> Unit,
    onRemoveContinue: (targetKey: String) -> Unit,
    onCompleteContinue: (targetKey: String) -> Unit,
    onNotInterested: () -> Unit = {},
    onMoveCatalogFromContext: (rowKey: String, delta: Int) -> Unit,
    onHideCatalogFromContext: (rowKey: String) -> Unit,
    onOpenCatalogEditor: () -> Unit,
    onCloseCatalogEditor: () -> Unit,
    onMoveCatalog: (rowKey: String, delta: Int) -> Unit,
    onSetCatalogHidden: (rowKey: String, hidden: Boolean) -> Unit,
    onResetHomeLayout: () -> Unit = {},
    onClearNotice: () -> Unit,
) {
    val isCompact = rememberIsCompactLayout()
    val isTv = rememberIsTv()
    // TV is tested first, so a device that is both TV and compact gets 132dp, not 124dp.
    val topMenuHeight = when {
        isTv -> 132.dp
        isCompact -> 124.dp
        else -> 144.dp
    }
    val topMenuCardSpacing = if (isTv) 8.dp else 12.dp
    val topMenuFirstCardFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()

    // A row counts as soon as it has items. When this is false, the empty panel is shown and the
    // top menu is told to prefer its own first focus target.
    val hasVisibleCards = state.continueWatching.isNotEmpty() || state.lists.any { row -> row.items.isNotEmpty() }
    // Row that takes the first card focus when there is nothing to continue watching.
    val firstCatalogRowKey = if (state.continueWatching.isEmpty()) {
        // Non-null only when continue-watching is empty. For example, if the lists are [empty "a",
        // filled "b"], the key is "b"; with any continue items it is null and the continue row
        // takes firstCardFocus instead. A hidden row draws no cards, so it is passed over.
        state.lists.firstOrNull { row -> row.items.isNotEmpty() && state.isHomeCatalogVisible(row.effectiveRowKey) }?.effectiveRowKey
    } else {
        null
    }

    // Set from the rows' onFocusChanged when a row reports isAt; it feeds the derived current-row
    // key below.
    var focusedRowKey by remember { mutableStateOf<String?>(null) }
    // Updated on card focus, open and long-press, and checked when a detail screen closes to
    // decide whether a card restore is worth trying.
    var lastFocusedCardKey by remember { mutableStateOf<String?>(null) }
    // One requester is passed to every row as cardFocusRequester, so it is shared across all of
    // them.
    val cardRestoreFocus = remember { FocusRequester() }
    // The derived state rereads listState and focusedRowKey on its own. However, state and
    // firstCatalogRowKey are captured as plain values, so the remember is keyed on both lists to
    // rebuild it when they change.
    val currentRowKeyState = remember(
        state.continueWatching,
        state.lists,
    ) {
        derivedStateOf {
            currentHomeRowKey(
                listState = listState,
                state = state,
                initialMoveTargetRowKey = firstCatalogRowKey,
                focusedRowKey = focusedRowKey,
            )
        }
    }
    // Up from the list moves focus to the top menu; if that fails, scroll back to it first.
    val handleTopMenuKey = remember(scope, listState) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
                // requestFocus throws when its requester is not attached, for example when the top
                // menu has scrolled out of composition; runCatching turns that into a failure
                // here.
                val focused = kotlin.runCatching {
                    topMenuFirstCardFocus.requestFocus()
                }.isSuccess
                if (!focused) {
                    // Scrolling to index 0 brings the top menu item back into composition, so the
                    // second request can find an attached node.
                    scope.launch {
                        listState.scrollToItem(0)
                        topMenuFirstCardFocus.requestFocus()
                    }
                }
                // The event is consumed even when focus only moves later inside the launched
                // coroutine, so the Up key never falls through to default focus search.
                true
            } else {
                false
            }
        }
    }
    val upToTopMenu = Modifier.onPreviewKeyEvent(handleTopMenuKey)

    // Keyed on Unit, so it runs once each time the screen enters composition. It refreshes only
    // when nothing is loaded and no load is in progress.
    LaunchedEffect(Unit) {
        if (state.continueWatching.isEmpty() && state.lists.isEmpty() && !state.loading) {
            onRefresh()
        }
    }
    // The effect restarts whenever any key changes. Closing the history dialog or the context menu
    // therefore re-checks auto-focus without extra wiring.
    LaunchedEffect(
        hasVisibleCards,
        state.loading,
        shouldAutoFocusFirstCard,
        state.catalogEditorOpen,
        state.historyOpen,
        state.contextMenu,
    ) {
        if (shouldAutoFocusFirstCard &&
            hasVisibleCards &&
            !state.loading &&
            !state.catalogEditorOpen &&
            !state.historyOpen &&
            state.contextMenu == null &&
            firstCardFocus != null
        ) {
            // Wait one frame so the first card is laid out before requesting focus.
            withFrameNanos { }
            // On failure onInitialCardFocused is not called, so the flag stays set and the attempt
            // repeats the next time a key changes.
            val focused = kotlin.runCatching { firstCardFocus.requestFocus() }.isSuccess
            if (focused) {
                onInitialCardFocused()
            }
        }
    }
    // Back from a detail screen: restore the last card, else the first card, else the top menu.
    OnDetailClosed(detailActive) {
        // The && short-circuits, so no restore is attempted before any card was recorded.
        // getOrDefault(false) treats both a thrown exception and a false result as failure.
        val restoredSelectedCard = lastFocusedCardKey != null &&
            kotlin.runCatching { cardRestoreFocus.requestFocus() }.getOrDefault(false)
        if (!restoredSelectedCard) {
            // A null firstCardFocus counts as not restored and falls through to the top menu.
            val restored = firstCardFocus?.let { focus ->
                kotlin.runCatching { focus.requestFocus() }.getOrDefault(false)
            } ?: false
            if (!restored) {
                // This is the last fallback, and its result is deliberately ignored.
                kotlin.runCatching { topMenuFirstCardFocus.requestFocus() }
            }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The top menu is always item 0, which the Up handler's scrollToItem(0) depends on.
        item {
            HomeTopMenu(
                state = state,
                preferFirstFocusRequester = !hasVisibleCards,
                onOpenHistory = { onOpenHistory(1) },
                onOpenCatalogEditor = onOpenCatalogEditor,
                onRefresh = onRefresh,
                onClearNotice = onClearNotice,
                cardSpacing = topMenuCardSpacing,
                firstCardFocusRequester = topMenuFirstCardFocus,
                modifier = upToTopMenu
                    .heightIn(min = topMenuHeight),
            )
        }
        // The empty panel reuses the top menu's requester, so it and the top menu compete for the
        // same focus target.
        if (!hasVisibleCards) {
            item {
                HomeEmpty(
                    onRefresh = onRefresh,
                    firstFocusRequester = topMenuFirstCardFocus,
                    preferFirstFocus = true,
                )
            }
        }
        // This row receives firstCardFocus exactly when firstCatalogRowKey is null, so only one
        // row ever holds that requester.
        if (state.continueWatching.isNotEmpty()) {
            item(key = CONTINUE_WATCHING_ROW_KEY) {
                HomeMediaRow(
                    rowKey = CONTINUE_WATCHING_ROW_KEY,
                    title = stringResource(R.string.home_continue_watching),
                    items = state.continueWatching,
                    preferredLanguages = state.preferredLanguages,
                    firstFocusRequester = firstCardFocus,
                    focusedRowKey = currentRowKeyState.value,
                    onOpen = { item ->
                        lastFocusedCardKey = item.key
                        item.target?.let(onOpenTarget)
                    },
                    onLongPress = { item ->
                        lastFocusedCardKey = item.key
                        onOpenContinueMenu(item)
                    },
                    restoreCardKey = lastFocusedCardKey,
                    cardFocusRequester = cardRestoreFocus,
                    onCardFocused = { item -> lastFocusedCardKey = item.key },
                    onFocusChanged = { rowKey, isAt ->
                        if (isAt) focusedRowKey = rowKey
                    },
                )
            }
        }
        // Items are keyed by effectiveRowKey so row state follows a row when it is reordered. Two
        // rows with the same effective key would break the LazyColumn's unique-key requirement.
        items(state.lists, key = { row -> row.effectiveRowKey }) { row ->
            val rowKey = row.effectiveRowKey
            val visible = state.isHomeCatalogVisible(rowKey)
            // Hidden rows still occupy a lazy item but emit nothing outside the catalog editor;
            // while the editor is open they are drawn so they can be unhidden.
            if (!visible && !state.catalogEditorOpen) return@items
            HomeMediaRow(
                rowKey = rowKey,
                title = row.name,
                items = row.items,
                preferredLanguages = state.preferredLanguages,
                firstFocusRequester = if (!state.catalogEditorOpen && rowKey == firstCatalogRowKey) firstCardFocus else null,
                focusedRowKey = currentRowKeyState.value,
                onOpen = { item ->
                    lastFocusedCardKey = item.key
                    item.target?.let(onOpenTarget)
                },
                onLongPress = { item ->
                    lastFocusedCardKey = item.key
                    onOpenCatalogItemMenu(item, row)
                },
                restoreCardKey = lastFocusedCardKey,
                cardFocusRequester = cardRestoreFocus,
                onCardFocused = { item -> lastFocusedCardKey = item.key },
                onOpenSeeAll = WebLinkParser.parseDiscoverList(row.url)?.let { discoverList ->
                    { onOpenList(discoverList.first, discoverList.second) }
                } ?: WebLinkParser.parsePlaylistRow(row.url)?.let { playlistId ->
                    { onOpenPlaylist(playlistId) }
                } ?: WebLinkParser.parseCategoryDiscoverRow(row.url)?.let { category ->
                    { onOpenCategoryDiscover(category.first, category.second) }
                },
                onFocusChanged = { focusedKey, isAt ->
                    if (isAt) focusedRowKey = focusedKey
                },
            )
        }
    }

    if (state.historyOpen) {
        val hasPreviousHistoryPage = state.historyPage > 1 && !state.historyLoading
        // Pages are treated as 30 items. For example, with 75 entries, page 2 has a next page (60
        // < 75) but page 3 does not (90 ≥ 75). Both paging flags are false while a page loads.
        val hasNextHistoryPage = state.historyPage * 30 < state.historyTotalCount && !state.historyLoading
        val prevPageFocus = remember { FocusRequester() }
        val nextPageFocus = remember { FocusRequester() }
        val historyCancelFocus = remember { FocusRequester() }
        val historyCardFocus = remember { FocusRequester() }
        val historyFooterFocus = remember { FocusRequester() }
        // This is where Down from the last history row lands: next, else previous, else cancel.
        val historyDefaultFocus = when {
            hasNextHistoryPage -> nextPageFocus
            hasPreviousHistoryPage -> prevPageFocus
            else -> historyCancelFocus
        }
        // The two initial focus requests cannot both be enabled, because one needs items and the
        // other needs none.
        RequestInitialFocus(
            focusRequester = historyCardFocus,
            enabled = !state.historyLoading && state.historyItems.isNotEmpty(),
        )
        RequestInitialFocus(
            focusRequester = historyCancelFocus,
            enabled = !state.historyLoading && state.historyItems.isEmpty(),
        )
        AppDialog(
            title = stringResource(R.string.home_watch_history),
            onDismiss = onCloseHistory,
            maxWidth = 760.dp,
        ) {
            // The list takes what the footer leaves, so the paging buttons stay on screen.
            LazyColumn(
                modifier = if (isTv) {
                    Modifier.weight(1f, fill = false)
                } else {
                    Modifier.weight(1f, fill = false).heightIn(max = 640.dp)
                },
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                when {
                    state.historyLoading -> item {
                        HomeStatusPanel(text = stringResource(R.string.status_loading))
                    }
                    state.historyItems.isEmpty() -> item {
                        HomeStatusPanel(text = stringResource(R.string.home_watch_history_empty))
                    }
                    else -> {
                        itemsIndexed(
                            items = state.historyItems,
                            key = { _, item -> "${item.key}:${item.lastWatchedAt}" },
                        ) { index, item ->
                            WatchHistoryListRow(
                                item = item,
                                focusRequester = if (index == 0) historyCardFocus else null,
                                downFocusRequester = if (index == state.historyItems.lastIndex) {
                                    historyDefaultFocus
                                } else {
                                    null
                                },
                                onOpen = {
                                    onCloseHistory()
                                    item.target?.let(onOpenTarget)
                                },
                            )
                        }
                        item {
                            Text(
                                stringResource(
                                    R.string.home_history_page,
                                    state.historyPage,
                                    watchHistoryPageCount(state.historyTotalCount),
                                    state.historyTotalCount,
                                ),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
            when {
                // Nothing is drawn while loading, so no button can take focus before the rows
                // arrive.
                state.historyLoading -> Unit
                // With no items, cancel is the only control, and it is the one the initial focus
                // request targets.
                state.historyItems.isEmpty() ->
                    AppOutlinedButton(
                        onClick = onCloseHistory,
                        modifier = Modifier.focusRequester(historyCancelFocus),
                    ) {
                        Text(stringResource(R.string.action_cancel))
                    }
                else -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(historyFooterFocus),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppOutlinedButton(
                        onClick = onCloseHistory,
                        modifier = Modifier.focusRequester(historyCancelFocus),
                    ) {
                        Text(stringResource(R.string.action_cancel))
                    }
                    // The spacer pushes the paging buttons to the trailing edge, away from cancel.
                    Spacer(Modifier.weight(1f))
                    // Whenever any paging exists, Previous stays in the layout even on page 1,
                    // just disabled; without paging a Refresh button reloads page 1.
                    if (hasPreviousHistoryPage || hasNextHistoryPage) {
                        AppOutlinedButton(
                            onClick = { onOpenHistory(state.historyPage - 1) },
                            modifier = Modifier
                                .focusRequester(prevPageFocus)
                                .then(
                                    if (hasNextHistoryPage) {
                                        // The right link to Next is added only when Next exists,
                                        // so focus never points at an absent node.
                                        Modifier.focusProperties { right = nextPageFocus }
                                    } else {
                                        Modifier
                                    },
                                )
                                .focusProperties {
                                    up = historyCardFocus
                                    this.down = historyFooterFocus
                                },
                            enabled = hasPreviousHistoryPage,
                        ) {
                            Text(stringResource(R.string.action_previous))
                        }
                    } else {
                        AppOutlinedButton(onClick = { onOpenHistory(1) }) {
                            Text(stringResource(R.string.action_refresh))
                        }
                    }
                    // Next is a filled Button, which sets it apart from the outlined cancel and
                    // previous actions.
                    if (hasNextHistoryPage) {
                        Button(
                            onClick = { onOpenHistory(state.historyPage + 1) },
                            modifier = Modifier
                                .focusRequester(nextPageFocus)
                                .then(
                                    if (hasPreviousHistoryPage) {
                                        Modifier.focusProperties { left = prevPageFocus }
                                    } else {
                                        Modifier
                                    },
                                )
                                .focusProperties {
                                    up = historyCardFocus
                                    this.down = historyFooterFocus
                                },
                        ) {
                            Text(stringResource(R.string.action_next))
                        }
                    }
                }
            }
        }
    }

    if (state.catalogEditorOpen) {
        CatalogEditorDialog(
            state = state,
            onRetry = onOpenCatalogEditor,
            onDismiss = onCloseCatalogEditor,
            onMoveCatalog = onMoveCatalog,
            onSetCatalogHidden = onSetCatalogHidden,
            onResetLayout = onResetHomeLayout,
        )
    }

    state.contextMenu?.let { menu ->
        val menuInitialFocus = remember(menu.item.key) { FocusRequester() }
        val rowKey = menu.rowKey
        // This is null for menus without a row key, and also when the row is no longer in the
        // lists.
        val contextRow = rowKey?.let { key ->
            state.lists.firstOrNull { it.effectiveRowKey == key }
        }
        val discoverList = contextRow?.let { WebLinkParser.parseDiscoverList(it.url) }
        val playlistId = contextRow?.let { WebLinkParser.parsePlaylistRow(it.url) }
        val categoryDiscover = contextRow?.let { WebLinkParser.parseCategoryDiscoverRow(it.url) }
        // The media-info shortcut appears only on TV, and only for a row whose url one of the
        // three parsers understands.
        val showMediaInfoButton = isTv && (discoverList != null || playlistId != null || categoryDiscover != null)
        // Catalog item menus wait for the playlists before taking the initial focus.
        val initialFocusTargetReady = menu.isContinueWatching || !menu.playlistsLoading
        // The open action sits beside the continue, membership and playlist-loading branches, which
        // a target never suppresses: a catalog item's memberships need its TMDB target.
        val showOpenItemButton = menu.target != null
        val showContinueActions = menu.isContinueWatching
        val showPlaylistMemberships = !menu.isContinueWatching &&
            menu.memberships.isNotEmpty()
        val canEditPlaylists = !menu.isContinueWatching &&
            menu.memberships.isEmpty() &&
            rowKey != null
        // For example, catalogIndex 0 of 3 allows only down and index 2 allows only up, while a
        // negative index disables both.
        val canMoveCatalogUp = menu.catalogIndex > 0
        val canMoveCatalogDown = menu.catalogIndex >= 0 && menu.catalogIndex < menu.catalogCount - 1
        // This is the fallback case with no target, no continue item, no memberships and no row.
        // Only this case gets the Cancel button below.
        val isItemWithoutCatalog = !showOpenItemButton &&
            !menu.isContinueWatching &&
            menu.memberships.isEmpty() &&
            rowKey == null
        // Focus is requested once the menu's primary control is expected to exist: the open
        // button, or any menu whose playlists are no longer loading.
        RequestInitialFocus(
            focusRequester = menuInitialFocus,
            enabled = showOpenItemButton || initialFocusTargetReady,
        )
        AppDialog(
            title = menu.item.title,
            onDismiss = {
                if (!menu.actionBusy) {
                    onCloseContextMenu()
                }
            },
        ) {
            if (showOpenItemButton) {
                Button(
                    modifier = Modifier.focusRequester(menuInitialFocus),
                    onClick = {
                        menu.target?.let { target ->
                            onCloseContextMenu()
                            onOpenTarget(target)
                        }
                    },
                ) {
                    Text(stringResource(R.string.home_open_details))
                }
            }
            menu.playlistError?.let { message ->
                Text(text = message, color = MaterialTheme.colorScheme.error)
            }
            if (showContinueActions) {
                AppOutlinedButton(
                    modifier = if (showOpenItemButton) Modifier else Modifier.focusRequester(menuInitialFocus),
                    enabled = !menu.actionBusy,
                    onClick = { onRemoveContinue(menu.item.key) },
                ) {
                    Text(stringResource(R.string.home_remove_watch))
                }
                Button(
                    enabled = !menu.actionBusy,
                    onClick = { onCompleteContinue(menu.item.key) },
                ) {
                    Text(stringResource(R.string.home_mark_watched))
                }
            } else if (showPlaylistMemberships) {
                Text(
                    text = stringResource(R.string.home_my_lists),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                menu.memberships.forEachIndexed { index, membership ->
                    Button(
                        modifier = if (index == 0 && !showOpenItemButton) Modifier.focusRequester(menuInitialFocus) else Modifier,
                        enabled = !menu.actionBusy,
                        onClick = { onTogglePlaylistMembership(membership) },
                    ) {
                        // The label says what a press does: remove from a list that holds the
                        // item, add to one that doesn't.
                        Text(
                            text = if (membership.containsItem) {
                                stringResource(R.string.home_remove_from_list, membership.name)
                            } else {
                                stringResource(R.string.home_add_to_list, membership.name)
                            },
                        )
                    }
                }
            } else if (canEditPlaylists && menu.playlistsLoading) {
                // This panel appears only for catalog items while playlists load; it holds no
                // focus target, and the initial request waits for loading to end.
                HomeStatusPanel(text = stringResource(R.string.home_checking_playlists))
            }
            // Hiding a recommendation acts only on a TMDB item of a Trakt row, which is what
            // isRecommendation says.
            if (menu.isRecommendation) {
                AppOutlinedButton(
                    enabled = !menu.actionBusy,
                    onClick = onNotInterested,
                ) {
                    Text(stringResource(R.string.home_not_interested))
                }
            }
            if (showMediaInfoButton) {
                AppOutlinedButton(
                    onClick = {
                        onCloseContextMenu()
                        when {
                            discoverList != null -> onOpenList(discoverList.first, discoverList.second)
                            playlistId != null -> onOpenPlaylist(playlistId)
                            categoryDiscover != null ->
                                onOpenCategoryDiscover(categoryDiscover.first, categoryDiscover.second)
                        }
                    },
                ) {
                    Text(stringResource(R.string.home_show_full_list))
                }
            }
            // Catalog ordering and hiding are offered only for catalog rows, never for
            // continue-watching items.
            if (rowKey != null && !menu.isContinueWatching) {
                if (canMoveCatalogUp) {
                    AppOutlinedButton(
                        onClick = { onMoveCatalogFromContext(rowKey, -1) },
                    ) {
                        Text(stringResource(R.string.home_move_row_up))
                    }
                }
                if (canMoveCatalogDown) {
                    AppOutlinedButton(
                        onClick = { onMoveCatalogFromContext(rowKey, 1) },
                    ) {
                        Text(stringResource(R.string.home_move_row_down))
                    }
                }
                AppOutlinedButton(
                    modifier = if (canEditPlaylists && !showOpenItemButton) Modifier.focusRequester(menuInitialFocus) else Modifier,
                    onClick = { onHideCatalogFromContext(rowKey) },
                ) {
                    Text(stringResource(R.string.home_hide_from_home))
                }
            }
            if (isItemWithoutCatalog) {
                AppOutlinedButton(
                    modifier = Modifier.focusRequester(menuInitialFocus),
                    onClick = onCloseContextMenu,
                ) {
                    Text(stringResource(R.string.action_cancel))
                }
            }
        }
    }
}

/*
 * Picks which home row key counts as current, using the lazy list's visible items and the home UI
 * state; the two small helpers read values out of Compose mutable state.
 */
private fun stateValue(state: MutableState<Any?>): Any? = state.value

private fun stringStateValue(state: MutableState<String>): String = state.value

// Keeps the remembered row key while it is still visible and has content; otherwise takes the
// first visible row with content, then falls back to continue-watching or the given row.
private fun resolveVisibleKey(
    listState: LazyListState,
    state: HomeUiState,
    currentRowFallback: String,
    listRowKey: MutableState<Any?>,
): Any? {
    // Collected into a set so the remembered key's membership test is a single lookup; a row that
    // is only partly on screen still counts as visible.
    val visibleKeys = listState.layoutInfo.visibleItemsInfo.map { it.key }.toSet()
    // Any non-String remembered key is never kept. In the first-visible scan below,
    // "continue-watching" is accepted without checking that it has content.
    return listRowKey.value.takeIf { rowKey ->
        rowKey != null && rowKey in visibleKeys &&
            when (rowKey) {
                CONTINUE_WATCHING_ROW_KEY -> state.continueWatching.isNotEmpty() ||
                    state.lists.any { it.effectiveRowKey == rowKey && it.items.isNotEmpty() }
                is String -> state.lists.any { it.effectiveRowKey == rowKey && it.items.isNotEmpty() }
                else -> false
            }
    }
        ?: listState.layoutInfo.visibleItemsInfo.firstOrNull { info ->
            when (val key = info.key) {
                CONTINUE_WATCHING_ROW_KEY -> true
                is String -> state.lists.any { it.effectiveRowKey == key && it.items.isNotEmpty() }
                else -> false
            }
        }?.key
            ?: if (state.continueWatching.isNotEmpty()) CONTINUE_WATCHING_ROW_KEY else currentRowFallback
}

/*
 * Renders the home-layout editor dialog from a HomeUiState and reports every edit through
 * callbacks rather than changing state itself. The layout's available options are split into three
 * disjoint groups: configured rows in saved order, hidden default rows, and options in neither
 * list. These groups feed a scrolling list with a header per non-empty group, followed by a reset
 * and done row. A single FocusRequester is attached to exactly one element, chosen from these
 * groups, so remote or keyboard focus lands somewhere sensible once loading ends.
 */
/**
 * Reordering and hiding are only requested through onMoveCatalog and onSetCatalogHidden, so the
 * groups shown here change only when the caller supplies a new state.
 */
@Composable
fun CatalogEditorDialog(
    state: HomeUiState,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onMoveCatalog: (String, Int) -> Unit,
    onSetCatalogHidden: (String, Boolean) -> Unit,
    onResetLayout: () -> Unit = {},
) {
    val layout = state.homeLayout
    // Lookup from row key to option; a null layout gives an empty map, so every derived list below
    // is empty too.
    val optionByKey = layout?.available?.associateBy { it.rowKey } ?: emptyMap()
    // Keeps saved order but drops any saved key with no matching available option. For example,
    // rows [a, x] with available [a, b, c] gives configured [a].
    val configured = (layout?.rows ?: emptyList()).mapNotNull { optionByKey[it] }
    val configuredKeys = (layout?.rows ?: emptyList()).toSet()
    val hiddenKeys = (layout?.hiddenDefaultRows ?: emptyList()).toSet()
    // Continuing the example, hiddenDefaultRows [c] gives hiddenDefaults [c].
    val hiddenDefaults = (layout?.hiddenDefaultRows ?: emptyList()).mapNotNull { optionByKey[it] }
    // Only options in neither the saved rows nor the hidden list can be added, which leaves [b] in
    // the example.
    val addable = (layout?.available ?: emptyList()).filter {
        it.rowKey !in configuredKeys && it.rowKey !in hiddenKeys
    }
    // Remembered so the same requester survives recompositions; the modifiers below attach it to
    // one element at most.
    val firstFocus = remember { FocusRequester() }
    // With no configured rows, the first hidden or addable row takes the initial focus.
    val autoFocusList = configured.isEmpty() && (hiddenDefaults.isNotEmpty() || addable.isNotEmpty())
    // With nothing listed at all, the Done button takes the initial focus.
    val canAutoFocusDone = configured.isEmpty() && hiddenDefaults.isEmpty() && addable.isEmpty()
    // Focus is requested only once loading has finished, when the chosen element exists in the
    // layout.
    RequestInitialFocus(firstFocus, !state.catalogEditorLoading)
    val catalogLabel = stringResource(R.string.home_kind_catalog)
    val playlistLabel = stringResource(R.string.home_kind_playlist)
    val iptvLabel = stringResource(R.string.home_kind_iptv_category)
    val traktLabel = stringResource(R.string.home_kind_trakt)

    // Maps known row kinds to localized labels; an unrecognised kind is shown as its raw string.
    fun kindLabel(kind: String): String = when (kind) {
        "catalog" -> catalogLabel
        "playlist" -> playlistLabel
        "iptv-category" -> iptvLabel
        "trakt" -> traktLabel
        else -> kind
    }

    AppDialog(title = stringResource(R.string.home_edit), onDismiss = onDismiss, maxWidth = 720.dp) {
        // The empty message appears only when nothing is loading, there is no error, and the
        // layout is missing or offers no options.
        AsyncStatusBanner(
            loading = state.catalogEditorLoading,
            error = state.catalogEditorError,
            empty = !state.catalogEditorLoading && state.catalogEditorError == null && (layout == null || layout.available.isEmpty()),
            emptyMessage = stringResource(R.string.home_editor_empty),
            onRetry = onRetry,
        )
        // Without available options all three groups are empty, so the list is skipped and focus
        // falls to the Done button.
        if (layout != null && layout.available.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (configured.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.home_editor_visible_rows),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                    // Keys carry a section prefix so that a row key moving between sections
                    // becomes a distinct list item and never clashes with its key in another
                    // section. Moves pass a step of -1 or +1, which moveLayoutRow applies to the
                    // row's place in the saved layout.
                    itemsIndexed(configured, key = { _, option -> "current:${option.rowKey}" }) { index, option ->
                        HomeEditorRow(
                            option = option,
                            position = index + 1,
                            total = configured.size,
                            saving = state.catalogEditorSaving,
                            modifierForFirst = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                            onMoveUp = { onMoveCatalog(option.rowKey, -1) },
                            onMoveDown = { onMoveCatalog(option.rowKey, 1) },
                            onToggleVisibility = { onSetCatalogHidden(option.rowKey, true) },
                            kindLabel = kindLabel(option.kind),
                        )
                    }
                }
                if (hiddenDefaults.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.home_editor_hidden_defaults),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                    // Takes initial focus only when there are no configured rows. Its toggle
                    // passes false to unhide the row.
                    itemsIndexed(hiddenDefaults, key = { _, option -> "hidden:${option.rowKey}" }) { index, option ->
                        HomeEditorRow(
                            option = option,
                            position = index + 1,
                            total = hiddenDefaults.size,
                            saving = state.catalogEditorSaving,
                            modifierForFirst = if (autoFocusList && index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                            onToggleVisibility = { onSetCatalogHidden(option.rowKey, false) },
                            visibilityLabel = stringResource(R.string.home_editor_restore),
                            kindLabel = kindLabel(option.kind),
                        )
                    }
                }
                if (addable.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.home_editor_available_to_add),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                    // Addable options have no move controls; showing one also calls
                    // onSetCatalogHidden with false, so the caller decides how it joins the
                    // layout.
                    itemsIndexed(addable, key = { _, option -> "available:${option.rowKey}" }) { index, option ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Text(
                                text = "${option.name} · ${kindLabel(option.kind)}",
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f),
                            )
                            // Takes initial focus only when there are neither configured nor
                            // hidden rows. It is disabled while a save is in progress, so repeated
                            // taps cannot queue overlapping saves.
                            AppOutlinedButton(
                                onClick = { onSetCatalogHidden(option.rowKey, false) },
                                modifier = if (autoFocusList && hiddenDefaults.isEmpty() && index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                                enabled = !state.catalogEditorSaving,
                            ) {
                                Text(stringResource(R.string.home_editor_restore))
                            }
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while loading or saving. The default onResetLayout does nothing, so callers
            // that omit it get an inert button.
            AppOutlinedButton(
                onClick = onResetLayout,
                enabled = !state.catalogEditorLoading && !state.catalogEditorSaving,
            ) {
                Text(stringResource(R.string.home_editor_reset_defaults))
            }
            // Always enabled, so the dialog can be closed even mid-save. It takes initial focus
            // only when every group is empty.
            AppButton(
                onClick = onDismiss,
                modifier = if (canAutoFocusDone) Modifier.focusRequester(firstFocus) else Modifier,
            ) {
                Text(stringResource(R.string.action_close))
            }
        }
    }
}

/*
 * Turns one home-feed item into a poster card by deriving its episode, type, quality, language,
 * rating, year and availability labels, and opens the item's parsed content target when the card
 * is clicked.
 */
// Maps a home-feed item onto the media poster card.
@Composable
internal fun MediaCardFromHome(
    item: HomeMediaDto,
    preferredLanguages: List<String>,
    onClick: (ContentTarget) -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Both numbers must be present, so an item with a season but no episode gets no episode label;
    // with season 2, episode 5 and upNext set, the up-next format string is used.
    val epLabel = if (item.seasonNumber != null && item.episodeNumber != null) {
        if (item.upNext) {
            stringResource(R.string.home_up_next_season_episode, item.seasonNumber, item.episodeNumber)
        } else {
            stringResource(R.string.home_season_episode, item.seasonNumber, item.episodeNumber)
        }
    } else {
        null
    }
    // "Up next" takes precedence over the media type badge.
    val typeLabel = when {
        item.upNext -> stringResource(R.string.badge_up_next)
        // Series and Episode share one label, and any other type string is shown as it is, so
        // "Trailer" appears unchanged.
        item.type == "Series" || item.type == "Episode" -> stringResource(R.string.media_type_series)
        item.type == "Movie" -> stringResource(R.string.media_type_movie)
        else -> item.type
    }
    val quality = StreamCardMetadata.bestQualityLabel(item.resolutions)
    // The audio and subtitle values are each wrapped as a single-entry list.
    val severity = StreamCardMetadata.resolveLanguageBadge(
        audioLanguages = listOf(item.audioLanguages),
        subtitleLanguages = listOf(item.subtitleLanguages),
        preferredLanguages = preferredLanguages,
        mismatchLabel = stringResource(R.string.badge_no_preferred_language),
    )
    val rating = StreamCardMetadata.formatRating(item.rating)
    val year = item.releaseYear?.toString()
    // stringResource is called only when a resource id comes back; otherwise availability stays
    // null.
    val availability = StreamCardMetadata.availabilityLabelResId(item.availabilityStatus)
        ?.let { stringResource(it) }

    MediaPosterCard(
        title = item.title,
        imageUrl = item.imageUrl,
        subtitle = epLabel,
        badge = typeLabel,
        qualityBadge = quality,
        languageBadge = severity,
        ratingText = rating,
        yearText = year,
        availabilityBadge = availability,
        progressSeconds = item.positionSeconds,
        durationSeconds = item.durationSeconds,
        onClick = {
            val target = WebLinkParser.parseMediaTarget(item.url, item.type)
            target?.let(onClick)
        },
        onLongClick = onLongClick,
        modifier = modifier,
    )
}

/** The lazy-list key of the continue-watching row, which the current-row logic matches too. */
internal const val CONTINUE_WATCHING_ROW_KEY = "continue-watching"

/** History pages hold 30 entries; an empty history still counts as one page. */
internal fun watchHistoryPageCount(totalCount: Int): Int = ((totalCount + 29) / 30).coerceAtLeast(1)

/** The item's detail target, parsed from its site link; null when the link names none. */
val HomeMediaDto.target: ContentTarget? get() = WebLinkParser.parseMediaTarget(url, type)

/**
 * A row is hidden when the saved layout leaves its key out; before a layout is loaded every row the
 * server sends counts as visible.
 */
fun HomeUiState.isHomeCatalogVisible(rowKey: String): Boolean = homeLayout?.rows?.contains(rowKey) ?: true

/** The row that counts as current, through resolveVisibleKey; null before any row is shown. */
private fun currentHomeRowKey(
    listState: LazyListState,
    state: HomeUiState,
    initialMoveTargetRowKey: String?,
    focusedRowKey: String?,
): String? = resolveVisibleKey(
    listState = listState,
    state = state,
    currentRowFallback = initialMoveTargetRowKey ?: CONTINUE_WATCHING_ROW_KEY,
    listRowKey = mutableStateOf(focusedRowKey),
) as? String

/**
 * The first item of the home list: the notice with its dismiss button, the load status, and the
 * history, edit and refresh actions. Its first button carries firstCardFocusRequester, which the Up
 * key from the rows and the empty panel share.
 */
@Composable
private fun HomeTopMenu(
    state: HomeUiState,
    preferFirstFocusRequester: Boolean,
    onOpenHistory: () -> Unit,
    onOpenCatalogEditor: () -> Unit,
    onRefresh: () -> Unit,
    onClearNotice: () -> Unit,
    cardSpacing: Dp,
    firstCardFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    RequestInitialFocus(firstCardFocusRequester, enabled = preferFirstFocusRequester && !state.loading)
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(cardSpacing)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(cardSpacing), verticalArrangement = Arrangement.spacedBy(cardSpacing)) {
            AppOutlinedButton(onClick = onOpenHistory, modifier = Modifier.focusRequester(firstCardFocusRequester)) {
                Text(stringResource(R.string.home_watch_history))
            }
            AppOutlinedButton(onClick = onOpenCatalogEditor) { Text(stringResource(R.string.home_edit)) }
            AppOutlinedButton(onClick = onRefresh, enabled = !state.loading) { Text(stringResource(R.string.action_refresh)) }
        }
        state.notice?.let { notice ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(notice, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f, fill = false))
                AppTextButton(onClick = onClearNotice) { Text(stringResource(R.string.action_close)) }
            }
        }
        AsyncStatusBanner(loading = state.loading, error = state.error, onRetry = onRefresh)
    }
}

/** Shown when home has no cards: the empty message and a refresh button. */
@Composable
private fun HomeEmpty(
    onRefresh: () -> Unit,
    firstFocusRequester: FocusRequester,
    preferFirstFocus: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.home_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
        AppOutlinedButton(
            onClick = onRefresh,
            modifier = if (preferFirstFocus) Modifier.focusRequester(firstFocusRequester) else Modifier,
        ) {
            Text(stringResource(R.string.action_refresh))
        }
    }
}

/**
 * One titled row of poster cards. The card at the first visible index takes firstFocusRequester,
 * the card whose key is restoreCardKey takes cardFocusRequester, and a focused card reports its row
 * through onFocusChanged. A "see all" button follows the title when the row links to a full list.
 */
@Composable
private fun HomeMediaRow(
    rowKey: String,
    title: String,
    items: List<HomeMediaDto>,
    preferredLanguages: List<String>,
    firstFocusRequester: FocusRequester?,
    focusedRowKey: String?,
    onOpen: (HomeMediaDto) -> Unit,
    onLongPress: (HomeMediaDto) -> Unit,
    restoreCardKey: String?,
    cardFocusRequester: FocusRequester,
    onCardFocused: (HomeMediaDto) -> Unit,
    onFocusChanged: (rowKey: String, isAt: Boolean) -> Unit,
    onOpenSeeAll: (() -> Unit)? = null,
) {
    val rowState = rememberLazyListState()
    val firstVisible by remember(items.size) {
        derivedStateOf { rowState.firstVisibleItemIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0)) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = if (focusedRowKey == rowKey) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.weight(1f),
            )
            if (onOpenSeeAll != null) {
                AppTextButton(onClick = onOpenSeeAll) { Text(stringResource(R.string.home_show_all)) }
            }
        }
        LazyRow(state = rowState, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            itemsIndexed(items, key = { _, item -> item.key }) { index, item ->
                MediaCardFromHome(
                    item = item,
                    preferredLanguages = preferredLanguages,
                    onClick = { onOpen(item) },
                    onLongClick = { onLongPress(item) },
                    modifier = Modifier
                        .width(140.dp)
                        .onFocusChanged {
                            if (it.isFocused) onCardFocused(item)
                            onFocusChanged(rowKey, it.hasFocus)
                        }
                        .then(if (item.key == restoreCardKey) Modifier.focusRequester(cardFocusRequester) else Modifier)
                        .then(
                            if (firstFocusRequester != null && index == firstVisible) {
                                Modifier.focusRequester(firstFocusRequester)
                            } else {
                                Modifier
                            },
                        ),
                )
            }
        }
    }
}

/** One watch-history entry: the title with its episode, opening the item on click. */
@Composable
private fun WatchHistoryListRow(
    item: HomeMediaDto,
    focusRequester: FocusRequester?,
    downFocusRequester: FocusRequester?,
    onOpen: () -> Unit,
) {
    val episode = if (item.seasonNumber != null && item.episodeNumber != null) {
        stringResource(R.string.home_season_episode, item.seasonNumber, item.episodeNumber)
    } else {
        null
    }
    AppOutlinedButton(
        onClick = onOpen,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (downFocusRequester != null) Modifier.focusProperties { down = downFocusRequester } else Modifier),
    ) {
        Text(listOfNotNull(item.title, episode).joinToString(" · "), modifier = Modifier.weight(1f))
    }
}

/** A muted status line inside a dialog, such as a loading or empty message. */
@Composable
private fun HomeStatusPanel(text: String) {
    Text(text = text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * One row of the layout editor: position, name and kind, with move buttons when the row can move
 * and a button that hides or restores it.
 */
@Composable
private fun HomeEditorRow(
    option: HomeRowOptionDto,
    position: Int,
    total: Int,
    saving: Boolean,
    modifierForFirst: Modifier,
    kindLabel: String,
    onToggleVisibility: () -> Unit,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
    visibilityLabel: String = stringResource(R.string.home_editor_hide),
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = listOfNotNull("$position. ${option.name}", kindLabel, option.subtitle).joinToString(" · "),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        if (onMoveUp != null) {
            AppOutlinedButton(onClick = onMoveUp, enabled = !saving && position > 1) { Text(stringResource(R.string.action_up)) }
        }
        if (onMoveDown != null) {
            AppOutlinedButton(onClick = onMoveDown, enabled = !saving && position < total) { Text(stringResource(R.string.action_down)) }
        }
        AppOutlinedButton(onClick = onToggleVisibility, modifier = modifierForFirst, enabled = !saving) {
            Text(visibilityLabel)
        }
    }
}

/*
 * Shows three outlined buttons that wrap onto extra lines with 8 dp gaps. All three share one
 * modifier that resets the caller's focusedState whenever a button gains focus and, when allowed,
 * sends downward navigation to downRequester. The first button is also tied to buttonRequester, so
 * callers can move focus onto it.
 */
@Composable
private fun LazyItemScope.HomeScreenRow(
    focusDown: Boolean,
    downRequester: FocusRequester?,
    focusedState: MutableState<Any?>,
    onOpenCatalogEditor: () -> Unit,
    buttonRequester: FocusRequester,
    onOpenHistory: (Int) -> Unit,
    uiState: HomeUiState,
    onRefresh: () -> Unit,
) {
    // Focusing this row clears the remembered focus target.
    val onFocusChanged =
        remember {
            { state: FocusState ->
                if (state.isFocused) {
                    // Only gaining focus runs this, and losing focus leaves the stored value as it
                    // is.
                    focusedState.value = null
                }
            }
        }
    // Moving focus down goes to downRequester when enabled.
    val focusDownBlock =
        remember(focusDown, downRequester) {
            { properties: FocusProperties ->
                if (focusDown && downRequester != null) {
                    // If either check fails, down stays unset and the default directional search
                    // picks the next target.
                    properties.down = downRequester
                }
            }
        }
    // The lambdas have no key for focusedState, so the state passed at first composition stays in
    // use even if a later call passes a different one.
    val modifier =
        Modifier
            .onFocusChanged(onFocusChanged)
            .focusProperties(focusDownBlock)
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only this button is attached to buttonRequester.
        AppOutlinedButton(
            onClick = onOpenCatalogEditor,
            modifier = Modifier.focusRequester(buttonRequester).then(modifier),
            content = HomeButtonContent.editHome,
        )
        // Keyed on onOpenHistory, so a new callback gets a new lambda, and a click always opens
        // page 1.
        AppOutlinedButton(
            onClick = remember(onOpenHistory) { { onOpenHistory(1) } },
            modifier = modifier,
            content = HomeButtonContent.watchHistory,
        )
        // While uiState.loading is true this button is disabled, but it still uses the shared
        // modifier.
        AppOutlinedButton(
            onClick = onRefresh,
            modifier = modifier,
            enabled = !uiState.loading,
            content = HomeButtonContent.refresh,
        )
    }
}

/*
 * Renders the body of the watch-history dialog inside a caller's column, driven entirely by
 * HomeUiState and callbacks. History paging flows out through onLoadHistoryPage, and the caller
 * computes canGoPrevious and canGoNext and is expected to hold the page state. The four focus
 * requesters are owned by the caller; this code only attaches them and points the bottom buttons'
 * up-navigation at the first grid item.
 */
// Content of the watch-history dialog: status banner, history grid and the
// paging / close action row with their focus wiring.
@Composable
private fun ColumnScope.WatchHistoryDialogContent(
    state: HomeUiState,
    onLoadHistoryPage: (Int) -> Unit,
    isTv: Boolean,
    onCloseHistory: () -> Unit,
    onMediaSelected: (HomeMediaDto) -> Unit,
    historyFirstItemFocus: FocusRequester,
    closeFocus: FocusRequester,
    previousPageFocus: FocusRequester,
    canGoPrevious: Boolean,
    nextPageFocus: FocusRequester,
    canGoNext: Boolean,
) {
    // The empty message shows only when loading has finished with no error and no items. Retry
    // reloads the current page rather than resetting to the first.
    AsyncStatusBanner(
        state.historyLoading,
        state.historyError,
        !state.historyLoading && state.historyError == null && state.historyItems.isEmpty(),
        stringResource(R.string.home_watch_history_empty),
        { onLoadHistoryPage(state.historyPage) },
    )
    if (state.historyItems.isNotEmpty()) {
        // The grid is composed only when there are items, so historyFirstItemFocus is attached
        // only then. TV uses a fixed six columns, while other devices fit as many columns of at
        // least 132dp as the width allows. The 420dp height cap keeps the action row visible
        // below.
        LazyVerticalGrid(
            columns = if (isTv) GridCells.Fixed(6) else GridCells.Adaptive(132.dp),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 420.dp),
            verticalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 10.dp),
            horizontalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 10.dp),
        ) {
            itemsIndexed(
                items = state.historyItems,
                key = { _, item -> "${item.key}:${item.lastWatchedAt}" },
            ) { index, item ->
                AppOutlinedButton(
                    onClick = {
                        onCloseHistory()
                        onMediaSelected(item)
                    },
                    modifier = if (index == 0) Modifier.focusRequester(historyFirstItemFocus) else Modifier,
                    enabled = !state.historyLoading,
                ) {
                    Text(item.title)
                }
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppOutlinedButton(
                modifier = Modifier
                    .focusRequester(previousPageFocus)
                    .focusProperties {
                        // The up target is set only when items exist, because requesting an
                        // unattached FocusRequester would fail. With no items, the default focus
                        // search applies.
                        if (state.historyItems.isNotEmpty()) up = historyFirstItemFocus
                    },
                onClick = { onLoadHistoryPage((state.historyPage - 1).coerceAtLeast(1)) },
                enabled = canGoPrevious,
            ) {
                Text("Previous")
            }
            AppOutlinedButton(
                modifier = Modifier
                    .focusRequester(nextPageFocus)
                    .focusProperties {
                        if (state.historyItems.isNotEmpty()) up = historyFirstItemFocus
                    },
                onClick = { onLoadHistoryPage(state.historyPage + 1) },
                enabled = canGoNext,
            ) {
                Text("Next")
            }
        }
        AppButton(
            onClick = onCloseHistory,
            modifier = Modifier
                .focusRequester(closeFocus)
                .focusProperties {
                    if (state.historyItems.isNotEmpty()) up = historyFirstItemFocus
                },
        ) {
            Text("Close")
        }
    }
}

/*
 * Renders, inside a caller's column, the action list of a home-screen context menu chosen from the
 * fields of a HomeContextMenuState. A continue-watching state shows only resume and alternate-open
 * actions. Any other state adds the recommendation, playlist membership and catalog-row sections.
 * Every action button is disabled while state.actionBusy is true. One shared FocusRequester is
 * attached to whichever button the caller's focus flags pick, so the dialog can open with that
 * button focused.
 */
// Builds the contents of the home context menu dialog: the playlist error, the target and
// continue-watching actions, the recommendation button, the playlist membership rows, the
// catalog row actions and the cancel button.
@Composable
private fun ColumnScope.HomeContextMenuActions(
    state: HomeContextMenuState,
    focusContinueWatching: Boolean,
    requester: FocusRequester,
    onContinueWatching: (HomeContextMenuState) -> Unit,
    onOpenAlternate: (HomeContextMenuState) -> Unit,
    onRecommendation: () -> Unit,
    catalogId: String?,
    showPrimaryAction: Boolean,
    focusCatalog: Boolean,
    onDismiss: () -> Unit,
    discoverList: Pair<String, String>?,
    onOpenList: (String, String) -> Unit,
    playlistId: Int?,
    onOpenPlaylist: (Int) -> Unit,
    categoryDiscover: Pair<String, Int>?,
    onOpenCategoryDiscover: (String, Int) -> Unit,
    canMoveUp: Boolean,
    onCatalogAction: (String?, Int) -> Unit,
    canMoveDown: Boolean,
    onCatalogRemove: (String) -> Unit,
    focusCancel: Boolean,
    focusTarget: Boolean,
    onTargetAction: (ContentTarget) -> Unit,
    focusMembership: Boolean,
    onToggleMembership: (HomePlaylistMembership) -> Unit,
) {
    // The error line sits above the spaced button column, so it shows whichever branch is taken
    // below and takes no part in focus.
    state.playlistError?.let { message ->
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
        )
    }
    // Every entry below, including the cancel button at the end, is a sibling in this column, so
    // each gets the same 8dp gap.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The target button shows only when the state has a target. Its click dismisses the menu
        // before calling onTargetAction, so the target action runs after the dialog has been asked
        // to close.
        state.target?.let { target ->
            AppButton(
                onClick = {
                    onDismiss()
                    onTargetAction(target)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (focusTarget) Modifier.focusRequester(requester) else Modifier),
                enabled = !state.actionBusy,
                true,
                content = { Text(text = stringResource(R.string.home_open_details)) },
            )
        }
        // This flag picks one of two exclusive layouts. The continue-watching layout offers no
        // recommendation, playlist or catalog-row actions.
        if (state.isContinueWatching) {
            AppOutlinedButton(
                onClick = { onContinueWatching(state) },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (focusContinueWatching) Modifier.focusRequester(requester) else Modifier),
                enabled = !state.actionBusy,
                content = { Text(text = stringResource(R.string.home_continue_watching)) },
            )
            // This button and the one in the else branch both call onOpenAlternate through their
            // own helper lambdas, but they show different labels.
            AppOutlinedButton(
                onClick = { onOpenAlternate(state) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.actionBusy,
                content = { Text(text = stringResource(R.string.action_open)) },
            )
        } else {
            // Outside continue-watching, the alternate-open action is always listed first, ahead
            // of the optional sections.
            AppOutlinedButton(
                onClick = { onOpenAlternate(state) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.actionBusy,
                content = { Text(text = stringResource(R.string.action_open)) },
            )
            // The recommendation button passes onRecommendation straight through, so it does not
            // call onDismiss itself.
            if (state.isRecommendation) {
                AppOutlinedButton(
                    onClick = onRecommendation,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.actionBusy,
                    content = { Text(text = stringResource(R.string.home_not_interested)) },
                )
            }
            // While playlists are loading, only the checking message appears, even if memberships
            // already holds entries. The heading and rows appear only once loading ends and the
            // list is non-empty.
            if (state.playlistsLoading) {
                Text(
                    text = stringResource(R.string.home_checking_playlists),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (state.memberships.isNotEmpty()) {
                // The heading is drawn only when at least one membership row follows it.
                Text(
                    text = stringResource(R.string.home_my_lists),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                // Only the first membership row (index 0) can receive the requester. Each click
                // toggles that membership and leaves the dialog open, since onDismiss is not
                // called.
                state.memberships.forEachIndexed { index, membership ->
                    AppOutlinedButton(
                        onClick = { onToggleMembership(membership) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (focusMembership && index == 0) Modifier.focusRequester(requester) else Modifier
                            ),
                        enabled = !state.actionBusy,
                        content = {
                            Text(
                                text = if (membership.containsItem) {
                                    // containsItem picks the label, so the same row reads as
                                    // remove when the item is in that list and as add when it is
                                    // not. The list name is formatted into either string.
                                    stringResource(R.string.home_remove_from_list, membership.name)
                                } else {
                                    stringResource(R.string.home_add_to_list, membership.name)
                                }
                            )
                        },
                    )
                }
            }
            // The catalog-row section exists only when a catalogId is given. Inside this block it
            // is smart-cast to non-null, which is why onCatalogRemove can take it as a String.
            if (catalogId != null) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
                // A null catalogName is formatted as an empty string instead of hiding the label.
                Text(
                    text = stringResource(R.string.home_row_label, state.catalogName ?: ""),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                // When showPrimaryAction is true, this button takes the focusCatalog request. The
                // move and remove buttons below then check !showPrimaryAction, so they never take
                // it as well.
                if (showPrimaryAction) {
                    AppOutlinedButton(
                        onClick = {
                            onDismiss()
                            if (discoverList != null) {
                                // The dispatch runs in a fixed order: discoverList first, then
                                // playlistId, then categoryDiscover. If all three are null, the
                                // click only dismisses the menu.
                                onOpenList(discoverList.first, discoverList.second)
                            } else if (playlistId != null) {
                                onOpenPlaylist(playlistId)
                            } else if (categoryDiscover != null) {
                                onOpenCategoryDiscover(categoryDiscover.first, categoryDiscover.second)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (focusCatalog) Modifier.focusRequester(requester) else Modifier),
                        enabled = !state.actionBusy,
                        content = { Text(text = stringResource(R.string.home_show_full_list)) },
                    )
                }
                // Move up sends -1 and move down sends 1 to onCatalogAction with the same
                // catalogId. The sign alone tells the callback which way to move the row.
                AppOutlinedButton(
                    onClick = { onCatalogAction(catalogId, -1) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (focusCatalog && !showPrimaryAction && canMoveUp) {
                                // Below the primary action, catalog focus falls through in order
                                // to move up, move down and remove, taking the first button that
                                // canMoveUp or canMoveDown leaves enabled. For example, with
                                // showPrimaryAction=false, canMoveUp=false and canMoveDown=true,
                                // only the move-down condition holds, so that button gets the
                                // requester.
                                Modifier.focusRequester(requester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = !state.actionBusy && canMoveUp,
                    content = { Text(text = stringResource(R.string.home_move_row_up)) },
                )
                // This button is enabled only when canMoveDown is true, even when nothing is busy.
                AppOutlinedButton(
                    onClick = { onCatalogAction(catalogId, 1) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (focusCatalog && !showPrimaryAction && !canMoveUp && canMoveDown) {
                                Modifier.focusRequester(requester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = !state.actionBusy && canMoveDown,
                    content = { Text(text = stringResource(R.string.home_move_row_down)) },
                )
                // Remove is gated only by actionBusy. It is the last fallback for catalog focus,
                // taking it when neither move is possible. Its click does not call onDismiss.
                AppOutlinedButton(
                    onClick = { onCatalogRemove(catalogId) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (focusCatalog && !showPrimaryAction && !canMoveUp && !canMoveDown) {
                                Modifier.focusRequester(requester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = !state.actionBusy,
                    content = { Text(text = stringResource(R.string.home_hide_from_home)) },
                )
            }
        }
        // Cancel just calls onDismiss. Because it shares the actionBusy gate, the menu cannot be
        // closed from this button while an action is running.
        AppOutlinedButton(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().then(if (focusCancel) Modifier.focusRequester(requester) else Modifier),
            enabled = !state.actionBusy,
            content = { Text(text = stringResource(R.string.action_cancel)) },
        )
    }
}

/*
 * Renders the home catalog editor as lazy-list sections for visible, hidden and addable rows, each
 * with a heading and shown only when its list is non-empty. Every button reports back through
 * onMoveVisible or onSetHidden with the row's rowKey, so order and membership live in the caller
 * and this code only reflects the lists it is given. While state.catalogEditorSaving is true every
 * button is disabled. One shared FocusRequester goes to a starting control picked by which
 * sections have rows.
 */
// Catalog editor list: visible rows (reorderable), hidden rows and rows that can be added.
private fun LazyListScope.catalogEditorLazyContent(
    visible: List<HomeRowOptionDto>,
    hidden: List<HomeRowOptionDto>,
    addable: List<HomeRowOptionDto>,
    onMoveVisible: (String, Int) -> Unit,
    focusVisibleFirst: FocusRequester,
    onSetHidden: (String, Boolean) -> Unit,
    state: HomeUiState,
    catalogLabel: String,
    playlistLabel: String,
    iptvLabel: String,
    traktLabel: String,
    noVisibleRows: Boolean,
) {
    if (visible.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.home_editor_visible_rows),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Keys are prefixed per section ("vis:", "hdef:", "add:"), so the same rowKey in two lists
        // still gives distinct lazy keys. Within one list, rowKey must be unique, because the lazy
        // list rejects duplicate keys.
        items(visible.size, key = { i -> "vis:${visible[i].rowKey}" }) { index ->
            val o = visible[index]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // Numbering is 1-based for display, so index 0 shows as "1. " followed by the
                    // name.
                    Text(
                        text = "${index + 1}. ${o.name}",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // listOfNotNull drops a null kind label or a null subtitle before joining. A
                    // label with no subtitle therefore shows just the label with no stray " · ",
                    // and if both are null the line is empty. The same pattern repeats in the
                    // hidden and addable sections.
                    Text(
                        text = listOfNotNull(
                            catalogEditorKindLabel(catalogLabel, playlistLabel, iptvLabel, traktLabel, o.kind),
                            o.subtitle,
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Passes -1 to move the row one place up. The button is disabled on the first row,
                // since index > 0 fails there.
                AppOutlinedButton(
                    onClick = { onMoveVisible(o.rowKey, -1) },
                    enabled = !state.catalogEditorSaving && index > 0,
                ) {
                    Icon(Icons.Filled.ArrowUpward, contentDescription = null)
                }
                // Passes +1 to move down, and it is enabled only while index < lastIndex. With
                // three rows, lastIndex is 2, so indices 0 and 1 are enabled. The first row's up
                // button is always disabled, so when there are two or more visible rows the focus
                // target goes on this down button.
                AppOutlinedButton(
                    onClick = { onMoveVisible(o.rowKey, 1) },
                    enabled = !state.catalogEditorSaving && index < visible.lastIndex,
                    modifier =
                        if (index == 0 && visible.size > 1) Modifier.focusRequester(focusVisibleFirst) else Modifier,
                ) {
                    Icon(Icons.Filled.ArrowDownward, contentDescription = null)
                }
                // With exactly one visible row, index 0 is also lastIndex, so both arrows are
                // disabled and this hide button takes the focus target instead. This condition and
                // the one on the down button never hold together, so the first visible row carries
                // the requester on only one button.
                AppOutlinedButton(
                    onClick = { onSetHidden(o.rowKey, true) },
                    enabled = !state.catalogEditorSaving,
                    modifier =
                        if (index == 0 && visible.size == 1) Modifier.focusRequester(focusVisibleFirst) else Modifier,
                ) {
                    Text(stringResource(R.string.home_editor_hide))
                }
            }
        }
    }
    if (hidden.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.home_editor_hidden_defaults),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        itemsIndexed(hidden, key = { _, o -> "hdef:${o.rowKey}" }) { index, o ->
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = o.name,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = listOfNotNull(
                        catalogEditorKindLabel(catalogLabel, playlistLabel, iptvLabel, traktLabel, o.kind),
                        o.subtitle,
                    ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Showing a hidden row calls onSetHidden with false, the same call the addable
                    // section makes. This first hidden row takes the focus target only when
                    // noVisibleRows is set, making it the fallback when the visible section offers
                    // none.
                    AppOutlinedButton(
                        onClick = { onSetHidden(o.rowKey, false) },
                        enabled = !state.catalogEditorSaving,
                        modifier =
                            if (index == 0 && noVisibleRows) Modifier.focusRequester(focusVisibleFirst) else Modifier,
                    ) {
                        Text(stringResource(R.string.home_editor_restore))
                    }
                }
            }
        }
    }
    if (addable.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.home_editor_available_to_add),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        itemsIndexed(addable, key = { _, o -> "add:${o.rowKey}" }) { index, o ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = o.name,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(
                        text = listOfNotNull(
                            catalogEditorKindLabel(catalogLabel, playlistLabel, iptvLabel, traktLabel, o.kind),
                            o.subtitle,
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // This is the last fallback for the focus target. The first addable row takes it
                // only when noVisibleRows is set and the hidden list is empty, so neither earlier
                // section claimed it.
                AppOutlinedButton(
                    onClick = { onSetHidden(o.rowKey, false) },
                    enabled = !state.catalogEditorSaving,
                    modifier =
                        if (index == 0 && noVisibleRows && hidden.isEmpty()) {
                            Modifier.focusRequester(focusVisibleFirst)
                        } else {
                            Modifier
                        },
                ) {
                    Text(stringResource(R.string.action_add))
                }
            }
        }
    }
}

/** The three top-menu button labels of HomeScreenRow: edit home, watch history and refresh. */
private object HomeButtonContent {
    val editHome: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_edit)) }
    val watchHistory: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_watch_history)) }
    val refresh: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_refresh)) }
}

/** A row kind's label from the four given, or null for a kind none of them names. */
internal fun catalogEditorKindLabel(
    catalog: String,
    playlist: String,
    iptvCategory: String,
    trakt: String,
    kind: String,
): String? = when (kind) {
    "catalog" -> catalog
    "playlist" -> playlist
    "iptv-category" -> iptvCategory
    "trakt" -> trakt
    else -> null
}
