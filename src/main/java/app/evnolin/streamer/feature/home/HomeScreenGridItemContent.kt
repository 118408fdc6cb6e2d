/*
 * Renders one history-grid card per index and places focus requesters at the grid's edges. The
 * first index takes firstHistoryCardFocus, and the last index of state.historyItems takes
 * lastHistoryCardFocus. Cards judged to be on the bottom row get focus properties built from
 * bottomHistoryTarget. Clicks go through a listener built from onCloseHistory and onOpenTarget.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester

import androidx.compose.ui.focus.FocusProperties
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.navigation.ContentTarget

class HomeScreenGridItemContent(
    private val items: List<HomeMediaDto>,
    private val isTv: Boolean,
    private val state: HomeUiState,
    private val firstHistoryCardFocus: FocusRequester,
    private val lastHistoryCardFocus: FocusRequester,
    private val bottomHistoryTarget: FocusRequester,
    private val onCloseHistory: () -> Unit,
    private val onOpenTarget: (ContentTarget) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, i: Int) {
        val item = items[i]
        // Cards at the bottom of the history grid route focus to the bottom target.
        val isBottomRow = if (isTv) {
            // Measured against state.historyItems.size, not items; with 20 history items, indices
            // 14 to 19 count as the bottom row.
            i + 6 >= state.historyItems.size
        } else {
            // Off TV, only the final card routes focus to the bottom target.
            i == state.historyItems.lastIndex
        }
        MediaCardFromHome(
            item = item,
            preferredLanguages = state.preferredLanguages,
            modifier = Modifier
                .then(if (i == 0) Modifier.focusRequester(firstHistoryCardFocus) else Modifier)
                .then(if (i == state.historyItems.lastIndex) Modifier.focusRequester(lastHistoryCardFocus) else Modifier)
                .then(
                    if (isBottomRow) {
                        Modifier.focusProperties(remember(bottomHistoryTarget) { HomeScreenBottomFocusProperties(bottomHistoryTarget) })
                    } else {
                        Modifier
                    },
                ),
            onClick = remember(onCloseHistory, onOpenTarget) {
                HomeScreenHistoryCardClickListener(
                    onCloseHistory = onCloseHistory,
                    onOpenTarget = onOpenTarget,
                )
            },
        )
    }
}

/** Sends Down from a bottom-row history card to the given target. */
private class HomeScreenBottomFocusProperties(private val target: FocusRequester) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        properties.down = target
    }
}

/** Closes the history dialog, then opens the card's target. */
private class HomeScreenHistoryCardClickListener(
    private val onCloseHistory: () -> Unit,
    private val onOpenTarget: (ContentTarget) -> Unit,
) : (ContentTarget) -> Unit {
    override fun invoke(target: ContentTarget) {
        onCloseHistory()
        onOpenTarget(target)
    }
}
