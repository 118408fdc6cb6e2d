/*
 * Records a card as the last focused grid position by storing its key and index and clearing the
 * flag that marks pagination as last focused.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.runtime.MutableState

private class FocusCardReset(
    private val cardKey: String,
    private val index: Int,
    private val lastFocusedCardKey: MutableState<String?>,
    private val lastFocusedCardGridIndex: MutableState<Int?>,
    private val lastFocusedPagination: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        lastFocusedCardKey.value = cardKey
        lastFocusedCardGridIndex.value = index
        lastFocusedPagination.value = false
    }
}
