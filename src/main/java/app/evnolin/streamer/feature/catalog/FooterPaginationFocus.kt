/*
 * Wraps a footer-scroll request as a no-argument callback. Each call launches a coroutine in the
 * given scope, and that coroutine calls scrollToFooterAndFocus with the stored grid state, footer
 * index and pagination focus target.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class FooterPaginationFocus(
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
    private val footerItemIndex: Int,
    private val bottomPaginationTarget: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            scrollToFooterAndFocus(
                gridState = gridState,
                footerItemIndex = footerItemIndex,
                bottomPaginationTarget = bottomPaginationTarget,
            )
        }
    }
}
