/*
 * Animates the list to its first item, then requests top-menu focus, swallowing any exception that
 * request throws.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

internal suspend fun scrollToTopAndFocus(
    listState: LazyListState,
    topMenuFocus: FocusRequester,
) {
    listState.animateScrollToItem(0)
    runCatching { topMenuFocus.requestFocus() }
}
