/*
 * Picks which home row key counts as current, using the lazy list's visible items and the home UI
 * state; the two small helpers read values out of Compose mutable state.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

private fun stateValue(state: MutableState<Any?>): Any? = state.value

private fun stringStateValue(state: MutableState<String>): String = state.value

// Keeps the remembered row key while it is still visible and has content; otherwise takes the
// first visible row with content, then falls back to continue-watching or the given row.
private fun resolveVisibleKey(
    listState: LazyListState,
    state: HomeUiState,
    currentRowFallback: String,
    listRowKey: MutableState<Any?>,
): Any? {
    // Collected into a set so the remembered key's membership test is a single lookup; a row that
    // is only partly on screen still counts as visible.
    val visibleKeys = listState.layoutInfo.visibleItemsInfo.map { it.key }.toSet()
    // Any non-String remembered key is never kept. In the first-visible scan below,
    // "continue-watching" is accepted without checking that it has content.
    return listRowKey.value.takeIf { rowKey ->
        rowKey != null && rowKey in visibleKeys &&
            when (rowKey) {
                "continue-watching" -> state.continueWatching.isNotEmpty() ||
                    state.lists.any { it.effectiveRowKey == rowKey && it.items.isNotEmpty() }
                is String -> state.lists.any { it.effectiveRowKey == rowKey && it.items.isNotEmpty() }
                else -> false
            }
    }
        ?: listState.layoutInfo.visibleItemsInfo.firstOrNull { info ->
            when (val key = info.key) {
                "continue-watching" -> true
                is String -> state.lists.any { it.effectiveRowKey == key && it.items.isNotEmpty() }
                else -> false
            }
        }?.key
            ?: if (state.continueWatching.isNotEmpty()) "continue-watching" else currentRowFallback
}
