/*
 * Supports the focus flow of a discover screen's search area: a capped suggestions column,
 * choosing which results-grid item takes focus, moving focus down out of the search field, and
 * handlers for query edits and search-field focus. The caller owns the MutableState holders and
 * passes them in. The focus handlers write those holders and the grid helpers read them. Restoring
 * grid focus therefore depends on the search field clearing the remembered index and restore flag
 * when it gains focus.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.core.network.VodSuggestionItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders the suggestions in a LazyColumn capped at 220dp and forwards every focus requester and
 * state holder to each SuggestionItem, with listState passed on as isSearchFocused.
 */
@Composable
private fun SuggestionsList(
    suggestionsListState: LazyListState,
    uiState: VodDiscoverUiState,
    onMoveSuggestionToContent: () -> Unit,
    onSuggestionClick: (VodSuggestionItemDto) -> Unit,
    selectedFilter: VodDiscoverFilter,
    onFilterSelected: (VodDiscoverFilter) -> Unit,
    listState: State<Boolean>,
    searchFieldFocusRequester: FocusRequester,
    firstSuggestionFocusRequester: FocusRequester,
    firstFilterFocusRequester: FocusRequester,
    firstListItemFocusRequester: FocusRequester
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
        ) { index, item ->
            SuggestionItem(
                item = item,
                index = index,
                suggestions = suggestions,
                onMoveSuggestionToContent = onMoveSuggestionToContent,
                onSuggestionClick = onSuggestionClick,
                selectedFilter = selectedFilter,
                onFilterSelected = onFilterSelected,
                searchFieldFocusRequester = searchFieldFocusRequester,
                firstSuggestionFocusRequester = firstSuggestionFocusRequester,
                uiState = uiState,
                isSearchFocused = listState,
                firstFilterFocusRequester = firstFilterFocusRequester,
                firstListItemFocusRequester = firstListItemFocusRequester
            )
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
private fun moveFocusDownFromSearch(
    resetSearchStateOnBlur: Boolean,
    keyboardController: SoftwareKeyboardController?,
    coroutineScope: CoroutineScope,
    isSearchFocusedState: MutableState<Boolean>,
    uiState: VodDiscoverUiState,
    suggestionsListState: LazyListState,
    focusManager: FocusManager,
    firstSuggestionFocusRequester: FocusRequester,
    firstFilterFocusRequester: FocusRequester,
    waitForImeDismiss: Boolean
) {
    if (resetSearchStateOnBlur) isSearchFocusedState.value = false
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
    isSearchFocusedState: MutableState<Boolean>
) {
    val focused = isFocused
    // Focusing the search field forgets the remembered grid item and disables restore, so
    // gridFocusTargetIndex falls back to the first visible item afterwards.
    if (focused) {
        lastFocusedItemKeyState.value = null
        lastFocusedItemIndexState.value = null
        restoreGridFocusState.value = false
    } else if (resetSearchStateOnBlur) {
        isSearchFocusedState.value = false
    }
}

private fun Modifier.filterButtonModifier(
    isFirstFocusRequester: FocusRequester,
    isFirstFocusRequesterAttached: Boolean
): Modifier =
    if (isFirstFocusRequesterAttached) {
        // The requester goes ahead of the existing chain. Only the button flagged as first
        // attaches it, so firstFilterFocusRequester binds to a single node.
        Modifier.focusRequester(isFirstFocusRequester).then(this)
    } else {
        this
    }
