/*
 * Assembles the home screen's lazy list from one HomeUiState snapshot, in a fixed top-to-bottom
 * order. The same focus requesters, search visibility flag and pending focus key are passed to the
 * header, the continue-watching cards and every media row, so all of them share one focus model.
 * User actions go back out through the callbacks: clicks, long presses, row focus, paging and
 * reaching a row's end. Keyed items let the lazy list keep each row's state across recompositions.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.AsyncStatusIndicator

/*
 * Builds the lazy list content of the home screen: the header, a notice,
 * the loading or error banner, the continue-watching row, one row per
 * home list and an empty state.
 */
private fun LazyListScope.homeLazyContent(
    state: HomeUiState,
    focusEnabled: Boolean,
    firstItemRequester: FocusRequester,
    searchVisible: MutableState<Boolean>,
    onSearchClick: () -> Unit,
    searchRequester: FocusRequester,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    onNoticeAction: () -> Unit,
    compactCards: Boolean,
    itemSpacing: Dp,
    edgePadding: Dp,
    cardModifier: Modifier,
    focusedRowKey: State<String?>,
    onMediaClick: (HomeMediaDto) -> Unit,
    onContinueWatchingLongClick: (HomeMediaDto) -> Unit,
    focusedItemRequester: FocusRequester,
    pendingFocusKey: MutableState<String?>,
    onRowFocus: (String, Boolean) -> Unit,
    onRowLoadMore: (HomeListDto) -> Unit,
    onRowEnded: (HomeListDto, Int) -> Unit,
    rowActionLabel: String,
    onMediaLongClick: (HomeListDto, HomeMediaDto) -> Unit,
) {
    // The header is always the first item and is unkeyed. It gets the same firstItemRequester and
    // searchVisible state that the cards get, so both refer to one focus target and one search
    // flag.
    item {
        homeHeaderItem(
            state = state,
            focusEnabled = focusEnabled,
            firstItemRequester = firstItemRequester,
            searchVisible = searchVisible,
            onSearchClick = onSearchClick,
            searchRequester = searchRequester,
            onQueryChange = onQueryChange,
            onRetry = onRetry,
        )
    }
    // The notice item exists only while state.notice is non-null. Dismissing only calls
    // onNoticeAction, so the notice stays until the caller clears state.notice.
    state.notice?.let { notice ->
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // weight(1f) gives the text the width the button leaves over, so a long notice
                    // wraps instead of pushing the dismiss button out of the row.
                    Text(notice, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
                    AppTextButton(onClick = onNoticeAction) {
                        Text(stringResource(R.string.action_close))
                    }
                }
            }
        }
    }
    // One banner covers both cases. It is added when loading or an error is present and receives
    // both flags to decide what to show.
    if (state.loading || state.error != null) {
        item { AsyncStatusBanner(loading = state.loading, error = state.error, onRetry = onRetry) }
    }
    if (state.continueWatching.isNotEmpty()) {
        // The fixed key "continue-watching" keeps this row's scroll state across recompositions.
        // It is also the string compared with focusedRowKey below to mark the row active.
        item(key = CONTINUE_WATCHING_ROW_KEY) {
            val continueWatchingState = rememberLazyListState()
            // Index of the first visible card, kept within the current list bounds
            val continueWatchingFocusedIndex by remember(state.continueWatching.size) {
                // Wrapping the value in derivedStateOf means recomposition happens only when the
                // clamped index changes. Keying remember on the list size rebuilds it when items
                // are added or removed. For example, with 5 items and firstVisibleItemIndex 7 left
                // over from a longer list, the result is 4. The isNotEmpty check above keeps
                // lastIndex at 0 or more, which coerceIn requires.
                derivedStateOf {
                    continueWatchingState.firstVisibleItemIndex.coerceIn(0, state.continueWatching.lastIndex)
                }
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(if (compactCards) 8.dp else 10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(stringResource(R.string.home_continue_watching), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground)
                LazyRow(
                    state = continueWatchingState,
                    horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                ) {
                    // Cards are keyed by item.key, so a card's state follows its item when the
                    // list reorders. Exactly one card is locked: the one whose index equals the
                    // first visible index, such as card 2 after scrolling two cards off the left
                    // edge.
                    itemsIndexed(state.continueWatching, key = { _, item -> item.key }) { index, item ->
                        ContinueWatchingCard(
                            item = item,
                            modifier = cardModifier,
                            edgePadding = edgePadding,
                            active = focusedRowKey.value == CONTINUE_WATCHING_ROW_KEY,
                            locked = continueWatchingFocusedIndex == index,
                            isLast = index == state.continueWatching.lastIndex,
                            firstItemRequester = firstItemRequester,
                            focusedItemRequester = focusedItemRequester,
                            searchVisible = searchVisible,
                            pendingFocusKey = pendingFocusKey,
                            onClick = { onMediaClick(item) },
                            onLongPress = { onContinueWatchingLongClick(item) },
                        )
                    }
                }
            }
        }
    }
    // Rows are keyed by effectiveRowKey, and that key is also matched against focusedRowKey.
    // isLastRow compares keys with the final list, and last() cannot throw here because this block
    // composes only for existing lists.
    items(state.lists, key = { it.effectiveRowKey }) { row ->
        LazyMediaRow(
            row = row,
            compactCards = compactCards,
            itemSpacing = itemSpacing,
            edgePadding = edgePadding,
            cardModifier = cardModifier,
            actionLabel = rowActionLabel,
            active = focusedRowKey.value == row.effectiveRowKey,
            isLastRow = row.effectiveRowKey == state.lists.last().effectiveRowKey,
            firstItemRequester = firstItemRequester,
            focusedItemRequester = focusedItemRequester,
            searchVisible = searchVisible,
            pendingFocusKey = pendingFocusKey,
            onFocus = { onRowFocus(row.effectiveRowKey, it) },
            onLoadMore = { onRowLoadMore(row) },
            onEnded = { onRowEnded(row, it) },
            onClick = onMediaClick,
            onLongClick = { onMediaLongClick(row, it) },
        )
    }
    // The empty state appears only when nothing is loading, there is no error, and both
    // continue-watching and the home lists are empty. It therefore never shows at the same time as
    // the status banner.
    if (!state.loading && state.error == null && state.continueWatching.isEmpty() && state.lists.isEmpty()) {
        item { AsyncStatusIndicator(R.drawable.app_icon, stringResource(R.string.home_empty)) }
    }
}

/** The list's header: a search button that opens a query field, and retry after a failed load. */
@Composable
private fun homeHeaderItem(
    state: HomeUiState,
    focusEnabled: Boolean,
    firstItemRequester: FocusRequester,
    searchVisible: MutableState<Boolean>,
    onSearchClick: () -> Unit,
    searchRequester: FocusRequester,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        AppOutlinedButton(
            onClick = onSearchClick,
            enabled = focusEnabled,
            modifier = if (searchVisible.value) Modifier else Modifier.focusRequester(firstItemRequester),
        ) {
            Text(stringResource(R.string.nav_search))
        }
        if (searchVisible.value) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; onQueryChange(it) },
                modifier = Modifier.focusRequester(searchRequester),
                singleLine = true,
            )
        }
        if (state.error != null) {
            AppTextButton(onClick = onRetry) { Text(stringResource(R.string.action_retry)) }
        }
    }
}

/**
 * One poster card of the home list. The locked card takes firstItemRequester, the card whose key is
 * pending takes focusedItemRequester, and the last card keeps edgePadding after it.
 */
@Composable
private fun ContinueWatchingCard(
    item: HomeMediaDto,
    modifier: Modifier,
    edgePadding: Dp,
    active: Boolean,
    locked: Boolean,
    isLast: Boolean,
    firstItemRequester: FocusRequester,
    focusedItemRequester: FocusRequester,
    searchVisible: MutableState<Boolean>,
    pendingFocusKey: MutableState<String?>,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
) {
    MediaCardFromHome(
        item = item,
        preferredLanguages = emptyList(),
        onClick = { onClick() },
        onLongClick = onLongPress,
        modifier = modifier
            .then(if (active && locked && !searchVisible.value) Modifier.focusRequester(firstItemRequester) else Modifier)
            .then(if (pendingFocusKey.value == item.key) Modifier.focusRequester(focusedItemRequester) else Modifier)
            .then(if (isLast) Modifier.padding(end = edgePadding) else Modifier),
    )
}

/**
 * One home row: its title with the row action, and its cards. onFocus reports whether a card of the
 * row holds focus, and focusing the last card reports the row's end through onEnded.
 */
@Composable
private fun LazyMediaRow(
    row: HomeListDto,
    compactCards: Boolean,
    itemSpacing: Dp,
    edgePadding: Dp,
    cardModifier: Modifier,
    actionLabel: String,
    active: Boolean,
    isLastRow: Boolean,
    firstItemRequester: FocusRequester,
    focusedItemRequester: FocusRequester,
    searchVisible: MutableState<Boolean>,
    pendingFocusKey: MutableState<String?>,
    onFocus: (Boolean) -> Unit,
    onLoadMore: () -> Unit,
    onEnded: (Int) -> Unit,
    onClick: (HomeMediaDto) -> Unit,
    onLongClick: (HomeMediaDto) -> Unit,
) {
    Column(
        modifier = if (isLastRow) Modifier.padding(bottom = edgePadding) else Modifier,
        verticalArrangement = Arrangement.spacedBy(if (compactCards) 8.dp else 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(row.name, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
            AppTextButton(onClick = onLoadMore) { Text(actionLabel) }
        }
        LazyRow(
            modifier = Modifier.onFocusChanged { onFocus(it.hasFocus) },
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
        ) {
            itemsIndexed(row.items, key = { _, item -> item.key }) { index, item ->
                ContinueWatchingCard(
                    item = item,
                    modifier = cardModifier.onFocusChanged { if (it.isFocused && index == row.items.lastIndex) onEnded(index) },
                    edgePadding = edgePadding,
                    active = active,
                    locked = index == 0,
                    isLast = index == row.items.lastIndex,
                    firstItemRequester = firstItemRequester,
                    focusedItemRequester = focusedItemRequester,
                    searchVisible = searchVisible,
                    pendingFocusKey = pendingFocusKey,
                    onClick = { onClick(item) },
                    onLongPress = { onLongClick(item) },
                )
            }
        }
    }
}
