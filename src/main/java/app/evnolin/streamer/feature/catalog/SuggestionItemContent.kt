/*
 * Renders one search-suggestion row as a text button. For each index it reuses or rebuilds two
 * remembered callbacks: a click action built from the item, the filter and the callbacks, and a
 * key handler built from the index, the item scope and uiState. The first row and the last visible
 * row are registered as focus targets that other handlers can jump to.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.evnolin.streamer.core.network.VodSuggestionItemDto
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.feature.navigation.ContentTarget

internal class SuggestionItemContent(
    private val items: List<VodSuggestionItemDto>,
    private val onClearSuggestions: () -> Unit,
    private val onApplyFilter: (VodDiscoverFilter) -> Unit,
    private val filter: VodDiscoverFilter,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val firstSuggestionFocus: FocusRequester,
    private val lastVisibleSuggestionFocus: FocusRequester,
    private val uiState: VodDiscoverUiState,
    private val lastVisibleSuggestionIndexState: State<Int>,
    private val searchFieldFocus: FocusRequester,
    private val firstFilterFocus: FocusRequester,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index lies outside items, so this list must be the same one the lazy list
        // was built from.
        val item = items[index]
        // The click action is rebuilt whenever any captured value changes.
        val onClick = remember(onClearSuggestions, item, onApplyFilter, filter, onOpenTarget) {
            SuggestionSelectAction(
                onClearSuggestions = onClearSuggestions,
                item = item,
                onApplyFilter = onApplyFilter,
                filter = filter,
                onOpenTarget = onOpenTarget,
            )
        }
        // Focus targets for the first and the last visible suggestion.
        val modifier =
            Modifier
                .fillMaxWidth()
                .then(
                    if (index == 0) {
                        Modifier.focusRequester(firstSuggestionFocus)
                    } else {
                        Modifier
                    },
                ).then(
                    if (index > 0 && index == lastVisibleSuggestionIndexState.getLastVisibleSuggestionIndex()) {
                        Modifier.focusRequester(lastVisibleSuggestionFocus)
                    } else {
                        Modifier
                    },
                )
        // The handler is rebuilt when index, scope or uiState changes. The focus requesters are
        // not compared, so a handler keeps the ones it was built with.
        val onKeyEvent = remember(index, scope, uiState) {
            KeyNavigationHandler(
                index = index,
                scope = scope,
                state = uiState,
                searchFieldFocus = searchFieldFocus,
                firstFilterFocus = firstFilterFocus,
            )
        }
        // onPreviewKeyEvent runs the key handler before the button's own key handling, so
        // arrow keys can leave the list first.
        AppTextButton(
            onClick = onClick,
            modifier = modifier.onPreviewKeyEvent(onKeyEvent),
            enabled = true,
            content = { SuggestionTitleRow(item) },
        )
    }
}
