/*
 * Suspending form of the footer scroll: it scrolls to the footer item, waits one frame, then
 * requests focus on the pagination target.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

internal suspend fun scrollToFooterAndFocus(
    gridState: LazyGridState,
    footerItemIndex: Int,
    bottomPaginationTarget: FocusRequester?
) {
    gridState.animateScrollToItem(footerItemIndex)
    withFrameNanos(FrameNanosSinkAlt)
    // A null target or a throwing request leaves focus unchanged.
    runCatching { bottomPaginationTarget?.requestFocus() }
}
