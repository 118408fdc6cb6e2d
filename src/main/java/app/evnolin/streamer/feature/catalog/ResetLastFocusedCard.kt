/*
 * Records one card as the last focused card when invoked. It writes the card's key and grid index
 * into the shared states and clears the pagination flag, so later focus restores point at this
 * card.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.runtime.MutableState

private class ResetLastFocusedCard(
    private val cardKey: String,
    private val globalIndex: Int,
    private val lastFocusedCardKeyState: MutableState<String?>,
    private val lastFocusedCardGridIndexState: MutableState<Int>,
    private val lastFocusedPaginationState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setLastFocusedCardKey(lastFocusedCardKeyState, cardKey)
        setLastFocusedCardGridIndex(lastFocusedCardGridIndexState, globalIndex)
        setLastFocusedPagination(lastFocusedPaginationState, false)
    }
}
