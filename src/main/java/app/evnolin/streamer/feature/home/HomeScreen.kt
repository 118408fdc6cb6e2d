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

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.OnDetailClosed
import app.evnolin.streamer.core.ui.RequestInitialFocus
import app.evnolin.streamer.core.ui.rememberIsCompactLayout
import app.evnolin.streamer.core.ui.rememberIsTv
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser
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
    onOpenList: (rowKey: String, title: String) -> Unit,
    onOpenPlaylist: (playlistId: Int) -> Unit = {},
    onOpenCategoryDiscover: (slug: String, categoryId: Int) -> Unit = { _, _ -> },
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
        // takes firstCardFocus instead.
        state.lists.firstOrNull { row -> row.items.isNotEmpty() }?.effectiveRowKey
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
    val landscapeKeyHandled = Modifier.onPreviewKeyEvent(handleTopMenuKey)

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
                movable = isTv,
                cardSpacing = topMenuCardSpacing,
                firstCardFocusRequester = topMenuFirstCardFocus,
                modifier = landscapeKeyHandled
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
            item {
                HomeMediaRow(
                    title = stringResource(R.string.home_continue_watching),
                    items = state.continueWatching,
                    firstFocusRequester = firstCardFocus,
                    focusedRowKey = currentRowKeyState.value,
                    archiveMenuEnabled = true,
                    onOpen = { item ->
                        lastFocusedCardKey = item.key
                        onOpenTarget(item.target)
                    },
                    onLongPress = { item ->
                        lastFocusedCardKey = item.key
                        onOpenContinueMenu(item)
                    },
                    openItemKey = state.openCardKey,
                    cardFocusRequester = cardRestoreFocus,
                    onCardFocused = { item -> lastFocusedCardKey = item.key },
                    preferLabeledCards = false,
                    onFocusChanged = { rowKey, isAt, _ ->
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
                title = row.title,
                items = row.items,
                firstFocusRequester = if (!state.catalogEditorOpen && rowKey == firstCatalogRowKey) firstCardFocus else null,
                focusedRowKey = currentRowKeyState.value,
                onOpen = { item ->
                    lastFocusedCardKey = item.key
                    onOpenTarget(item.target)
                },
                onLongPress = { item ->
                    lastFocusedCardKey = item.key
                    onOpenCatalogItemMenu(item, row)
                },
                openItemKey = state.openCardKey,
                cardFocusRequester = cardRestoreFocus,
                onCardFocused = { item -> lastFocusedCardKey = item.key },
                onOpenSeeAll = WebLinkParser.parseDiscoverList(row.url)?.let { discoverList ->
                    { onOpenList(discoverList.first, discoverList.second) }
                } ?: WebLinkParser.parsePlaylistRow(row.url)?.let { playlistId ->
                    { onOpenPlaylist(playlistId) }
                } ?: WebLinkParser.parseCategoryDiscoverRow(row.url)?.let { category ->
                    { onOpenCategoryDiscover(category.first, category.second) }
                },
                preferLabeledCards = row.preferLabeled,
                onFocusChanged = { focusedKey, isAt, _ ->
                    if (isAt) focusedRowKey = focusedKey
                },
                footerText = null,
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
            width = 760.dp,
        ) {
            LazyColumn(
                modifier = if (isTv) {
                    Modifier
                } else {
                    Modifier.heightIn(max = 640.dp)
                },
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                when {
                    state.historyLoading -> item {
                        HomeStatusPanel(text = stringResource(R.string.home_loading_watch_history))
                    }
                    state.historyItems.isEmpty() -> item {
                        HomeStatusPanel(text = stringResource(R.string.home_no_watch_history))
                    }
                    else -> {
                        itemsIndexed(
                            items = state.historyItems,
                            key = { _, item -> item.key },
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
                                    onOpenTarget(item.target)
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
                            Text(stringResource(R.string.home_previous))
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
                            Text(stringResource(R.string.home_next))
                        }
                    }
                }
            }
        }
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
        // When a target is present, the open action takes precedence, and the continue, membership
        // and playlist-loading branches are all suppressed.
        val showOpenItemButton = menu.target != null
        val showContinueActions = !showOpenItemButton && menu.isContinueWatching
        val showPlaylistMemberships = !showOpenItemButton &&
            !menu.isContinueWatching &&
            menu.memberships.isNotEmpty()
        val canEditPlaylists = !showOpenItemButton &&
            !menu.isContinueWatching &&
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
                    Text(stringResource(R.string.home_open_item))
                }
            }
            if (showContinueActions) {
                AppOutlinedButton(
                    modifier = Modifier.focusRequester(menuInitialFocus),
                    onClick = { onRemoveContinue(menu.item.key) },
                ) {
                    Text(stringResource(R.string.home_remove_from_continue))
                }
                Button(
                    onClick = { onCompleteContinue(menu.item.key) },
                ) {
                    Text(stringResource(R.string.home_mark_as_completed))
                }
                AppOutlinedButton(
                    onClick = {
                        onNotInterested()
                    },
                ) {
                    Text(stringResource(R.string.home_not_interested))
                }
            } else if (showPlaylistMemberships) {
                Text(
                    text = stringResource(R.string.home_remove_playlist_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                menu.memberships.forEachIndexed { index, membership ->
                    Button(
                        modifier = if (index == 0) Modifier.focusRequester(menuInitialFocus) else Modifier,
                        enabled = true,
                        onClick = { onTogglePlaylistMembership(membership) },
                    ) {
                        Text(
                            text = "${membership.playlistName}${if (membership.position > 0) " #${membership.position}" else ""}",
                        )
                    }
                }
            } else if (canEditPlaylists && menu.playlistsLoading) {
                // This panel appears only for catalog items while playlists load; it holds no
                // focus target, and the initial request waits for loading to end.
                HomeStatusPanel(text = stringResource(R.string.home_loading_playlists))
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
                    Text(stringResource(R.string.home_media_info))
                }
            }
            // Catalog ordering and hiding are offered only for catalog rows, never for
            // continue-watching items.
            if (rowKey != null && !menu.isContinueWatching) {
                if (canMoveCatalogUp) {
                    AppOutlinedButton(
                        onClick = { onMoveCatalogFromContext(rowKey, -1) },
                    ) {
                        Text(stringResource(R.string.home_move_catalog_up))
                    }
                }
                if (canMoveCatalogDown) {
                    AppOutlinedButton(
                        onClick = { onMoveCatalogFromContext(rowKey, 1) },
                    ) {
                        Text(stringResource(R.string.home_move_catalog_down))
                    }
                }
                AppOutlinedButton(
                    modifier = if (canEditPlaylists) Modifier.focusRequester(menuInitialFocus) else Modifier,
                    onClick = { onHideCatalogFromContext(rowKey) },
                ) {
                    Text(stringResource(R.string.home_hide_catalog))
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
