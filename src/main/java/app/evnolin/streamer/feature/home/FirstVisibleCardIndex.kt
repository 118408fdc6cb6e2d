/*
 * Returns the row's first visible index clamped into the item range, so 7 with 5 items gives 4. An
 * empty list gives -1.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.lazy.LazyListState

import app.evnolin.streamer.core.network.HomeListDto

private class FirstVisibleCardIndex(
    private val list: HomeListDto,
    private val rowListState: LazyListState,
) : () -> Int {
    override fun invoke(): Int =
        if (list.items.isEmpty()) -1 else rowListState.firstVisibleItemIndex.coerceIn(0, list.items.lastIndex)
}
