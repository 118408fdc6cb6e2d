/*
 * Renders one TMDB result card in the lazy grid, where TMDB results follow the local ones, and
 * chooses which shared focus requesters attach to it. It keys the item with isTmdb true and turns
 * the list index into a grid position with tmdbGridOffset. It uses that position both when
 * matching the sidebar's remembered card and when recording the last focused card. The focus and
 * open actions are remembered lambdas that write into the shared MutableState holders or pass this
 * item to the supplied callbacks.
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

/**
 * tmdbGridOffset is the grid position of the first TMDB card, added to every list index so that
 * focus bookkeeping works in whole-grid terms.
 */
class VodGridTmdbItemContent(
    private val items: List<VodDiscoverItemDto>,
    private val filter: VodDiscoverFilter,
    private val tmdbGridOffset: Int,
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
            isTmdb = true
        )
        // TMDB cards follow the local ones in the grid.
        val gridIndex = tmdbGridOffset + index
        // On TV any card among the last six leads down to the pagination target.
        val isLastRow = hasBottomLoadMore &&
            if (isTv) index + 6 >= state.tmdbItems.size
            else index == state.tmdbItems.lastIndex
        // TMDB cards form the top row only when no local items sit above them; with three local
        // items, TMDB index 0 is not first-row even though it is below six.
        val isFirstRow = state.localItems.isEmpty() && index < 6
        val isSidebarPaginationFocused = sidebarFocusPagination.value
        // Compares grid positions, not list indices: with tmdbGridOffset 10, TMDB index 2 matches
        // a remembered sidebar index of 12, unless the sidebar is pointing at pagination.
        val shortcutFirstCard = !isSidebarPaginationFocused &&
            gridIndex == sidebarFocusCardIndex.value
        val firstCardFocusRequester = if (shortcutFirstCard) {
            firstCardFocus
        } else {
            null
        }
        // restoreCardFocus goes only to the card whose key equals the last focused key, so the
        // position of that card does not matter.
        val restoreCardFocusRequester = if (cardKey == lastFocusedCardKey.value) {
            restoreCardFocus
        } else {
            null
        }
        // The last TMDB card always ends the grid because TMDB items come after the local ones, so
        // no local-count check is needed here.
        val lastCardFocusRequester = if (index == state.tmdbItems.lastIndex) {
            lastCardFocus
        } else {
            null
        }
        // On TV with 15 TMDB items, indices 9 to 14 get the pagination target; off TV only index
        // 14 does. Both cases need hasBottomLoadMore and depend only on the TMDB list size.
        val paginationFocusRequester = if (isLastRow) {
            bottomPaginationTarget
        } else {
            null
        }
        // It scrolls to the footer first and then requests focus, so the pagination target is laid
        // out by the time focus is asked for. The same lambda is kept until one of the remember
        // keys changes.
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
        // Records gridIndex instead of the list index, so the stored position can be compared
        // against the sidebar's index. It also clears lastFocusedPagination to mark a card, not
        // pagination, as last focused.
        val onLastFocusedCardChange: () -> Unit = remember(
            lastFocusedCardKey, cardKey, lastFocusedCardGridIndex, gridIndex, lastFocusedPagination
        ) {
            {
                lastFocusedCardKey.value = cardKey
                lastFocusedCardGridIndex.value = gridIndex
                lastFocusedPagination.value = false
            }
        }
        // Wraps the menu callback with this item bound, rebuilding the lambda only when the
        // callback or the item changes.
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
