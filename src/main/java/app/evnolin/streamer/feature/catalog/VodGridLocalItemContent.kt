/*
 * Renders one local catalog card in a lazy grid and decides which shared focus requesters attach
 * to it. Each call reads the item at the index, builds its key with isTmdb false, and works out
 * the card's focus roles. These roles are: pagination target for the last row, first-card shortcut
 * matching the sidebar's remembered index, restore target when its key matches the last focused
 * one, and last-card target when it ends the whole grid. Remembered lambdas write focus changes
 * back into the shared MutableState holders and pass this item to the open and menu callbacks.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import app.evnolin.streamer.core.network.VodDiscoverItemDto
import app.evnolin.streamer.feature.navigation.ContentTarget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VodGridLocalItemContent(
    private val items: List<VodDiscoverItemDto>,
    private val filter: VodDiscoverFilter,
    private val showTmdbBanner: Boolean,
    private val hasBottomLoadMore: Boolean,
    private val isTv: Boolean,
    private val state: VodDiscoverUiState,
    private val firstFilterFocus: FocusRequester,
    private val firstCardFocus: FocusRequester,
    private val restoreCardFocus: FocusRequester,
    private val lastCardFocus: FocusRequester,
    private val bottomPaginationTarget: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val gridState: LazyGridState,
    private val footerItemIndex: Int,
    private val lastFocusedCardKey: MutableState<String?>,
    private val lastFocusedCardGridIndex: MutableState<Int>,
    private val lastFocusedPagination: MutableState<Boolean>,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val onOpenItemMenu: (VodDiscoverItemDto) -> Unit,
    private val sidebarFocusPagination: State<Boolean>,
    private val sidebarFocusCardIndex: State<Int>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        val cardKey = vodGridItemKey(
            source = item,
            filterType = filter.type,
            isTmdb = false
        )
        // On TV any card among the last six leads down to the pagination target.
        val isLastRow = !showTmdbBanner && hasBottomLoadMore &&
            if (isTv) index + 6 >= state.localItems.size
            else index == state.localItems.lastIndex
        // The first six local cards count as the top row, the same six-per-row width that the
        // last-row test assumes.
        val isFirstRow = index < 6
        val isSidebarPaginationFocused = sidebarFocusPagination.value
        // The sidebar's remembered index chooses the card that owns firstCardFocus, but only while
        // the sidebar is not pointing at pagination; local cards use their list index as the grid
        // position.
        val shortcutFirstCard = !isSidebarPaginationFocused &&
            index == sidebarFocusCardIndex.value
        // With 20 local items on TV, indices 14 to 19 pass index + 6 >= 20 and get the pagination
        // target; off TV only index 19 does. Neither case applies when the TMDB banner shows or
        // there is no bottom load-more.
        val paginationFocusRequester = if (isLastRow) {
            bottomPaginationTarget
        } else {
            null
        }
        val firstCardFocusRequester = if (shortcutFirstCard) {
            firstCardFocus
        } else {
            null
        }
        // Matching on the key rather than the index lets the previously focused card get
        // restoreCardFocus even if its position in the list has changed.
        val restoreCardFocusRequester = if (cardKey == lastFocusedCardKey.value) {
            restoreCardFocus
        } else {
            null
        }
        // The last local card ends the grid only when no TMDB items follow it.
        val lastCardFocusRequester = if (state.tmdbItems.isEmpty() && index == state.localItems.lastIndex) {
            lastCardFocus
        } else {
            null
        }
        // It scrolls to the footer before asking for focus, so the pagination target is laid out
        // when focus is requested. The remember keys keep one lambda across recompositions until
        // one of them changes.
        val onScrollToFooterAction: () -> Unit = remember(
            coroutineScope, gridState, footerItemIndex, bottomPaginationTarget
        ) {
            {
                coroutineScope.launch {
                    gridState.scrollToItem(footerItemIndex)
                    bottomPaginationTarget.requestFocus()
                }
            }
        }
        // Stores this card's key and list index as the last focused card and clears
        // lastFocusedPagination, so later restores aim at a card and not at pagination.
        val onLastFocusedCardChange: () -> Unit = remember(
            lastFocusedCardKey, cardKey, lastFocusedCardGridIndex, index, lastFocusedPagination
        ) {
            {
                lastFocusedCardKey.value = cardKey
                lastFocusedCardGridIndex.value = index
                lastFocusedPagination.value = false
            }
        }
        // Binds this item into a no-argument menu action that is rebuilt only when the callback or
        // the item changes.
        val onOpenMenuAction: () -> Unit = remember(onOpenItemMenu, item) {
            { onOpenItemMenu(item) }
        }
        VodDiscoverGridCard(
            item = item,
            filterType = filter.type,
            preferredLanguages = state.preferredLanguages,
            isTv = isTv,
            isFirstRow = isFirstRow,
            firstFilterFocus = firstFilterFocus,
            firstCardFocus = firstCardFocusRequester,
            restoreCardFocus = restoreCardFocusRequester,
            lastCardFocus = lastCardFocusRequester,
            paginationTarget = paginationFocusRequester,
            onScrollToFooterAction = onScrollToFooterAction,
            onLastFocusedCardChange = onLastFocusedCardChange,
            onOpenTarget = onOpenTarget,
            onOpenMenuAction = onOpenMenuAction
        )
    }
}
