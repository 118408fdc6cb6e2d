/*
 * Starts a coroutine that scrolls the grid to the footer item and then moves focus to the bottom
 * pagination control, if one was given.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class FooterScrollLauncher(
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
    private val footerItemIndex: Int,
    private val bottomPaginationTarget: FocusRequester?
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // animateScrollToItem suspends until the scroll ends, so the frame wait starts only
            // after it.
            gridState.animateScrollToItem(footerItemIndex)
            // Wait one frame before requesting focus on the footer
            withFrameNanos(FrameNanosSink)
            // A null target skips the request, and an exception from the request is swallowed.
            runCatching { bottomPaginationTarget?.requestFocus() }
        }
    }
}
