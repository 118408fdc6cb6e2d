/*
 * Decides whether a key press on a suggestion row moves focus out of the list. Up on the first row
 * goes to the search field, and Down on the last row goes to the first filter.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyNavigationHandler(
    private val index: Int,
    private val scope: LazyItemScope,
    private val state: VodDiscoverUiState,
    private val searchFieldFocus: FocusRequester,
    private val firstFilterFocus: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events are considered, so the matching key-up always returns false.
        if (event.type != KeyEventType.KeyDown) return false
        return when {
            event.key == Key.DirectionUp && index == 0 -> runCatching { searchFieldFocus.requestFocus() }.getOrDefault(false)
            // With no suggestions, lastIndex is -1 and never matches. With a single suggestion,
            // row 0 answers both Up and Down. A focus request that throws counts as not handled.
            event.key == Key.DirectionDown && index == state.suggestions.lastIndex -> runCatching { firstFilterFocus.requestFocus() }.getOrDefault(false)
            else -> false
        }
    }
}
