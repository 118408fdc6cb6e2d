/*
 * Renders the body of the watch-history dialog inside a caller's column, driven entirely by
 * HomeUiState and callbacks. History paging flows out through onLoadHistoryPage, and the caller
 * computes canGoPrevious and canGoNext and is expected to hold the page state. The four focus
 * requesters are owned by the caller; this code only attaches them and points the bottom buttons'
 * up-navigation at the first grid item.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import kotlin.ranges.coerceAtLeast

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
