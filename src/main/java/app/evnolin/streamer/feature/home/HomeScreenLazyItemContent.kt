/*
 * Renders one card of the continue-watching lazy row for each index, and wires focus tracking,
 * focus restoration and click handling around MediaCardFromHome. Each call reads items[i] and
 * derives a prefixed key from it. That key goes to listeners that share the lastFocusedRowKey and
 * lastFocusedCardKey states with the rest of the screen. The card whose key equals
 * lastFocusedCardKey takes restoreCardFocus. The card at the first visible index of the
 * continue-watching row takes firstCardFocus, when one is supplied.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp

import androidx.compose.ui.focus.FocusState
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.navigation.ContentTarget

class HomeScreenLazyItemContent(
    private val items: List<HomeMediaDto>,
    private val state: HomeUiState,
    private val cardWidth: Dp,
    private val upToTopMenu: Modifier,
    private val restoreCardFocus: FocusRequester,
    private val firstCardFocus: FocusRequester?,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val onOpenContinueMenu: (HomeMediaDto) -> Unit,
    private val lastFocusedRowKey: MutableState<String?>,
    private val lastFocusedCardKey: MutableState<String?>,
    private val firstVisibleCardRowKey: State<String?>,
    private val firstVisibleCardIndex: State<Int>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // The key is stored and compared in its prefixed form, so item key abc becomes
        // continue:abc, and restoreCardFocus is attached only when the stored key is exactly
        // continue:abc.
        val itemKey = "continue:${item.key}"
        MediaCardFromHome(
            item = item,
            preferredLanguages = state.preferredLanguages,
            modifier = Modifier
                .width(cardWidth)
                .onFocusChanged(
                    remember(itemKey) {
                        // Remembered per itemKey, so recomposition reuses the same listener until
                        // the card's key changes.
                        HomeScreenCardFocusListener(
                            itemKey = itemKey,
                            lastFocusedRowKey = lastFocusedRowKey,
                            lastFocusedCardKey = lastFocusedCardKey,
                        )
                    },
                )
                .then(upToTopMenu)
                .then(if (itemKey == lastFocusedCardKey.value) Modifier.focusRequester(restoreCardFocus) else Modifier)
                .then(
                    if (firstVisibleCardRowKey.value == CONTINUE_WATCHING_ROW_KEY &&
                        i == firstVisibleCardIndex.value &&
                        firstCardFocus != null
                    ) {
                        // Attached only while firstVisibleCardRowKey names this row and i equals
                        // firstVisibleCardIndex; for example, index 3 gets it when the first
                        // visible index is 3, and index 4 does not.
                        Modifier.focusRequester(firstCardFocus)
                    } else {
                        Modifier
                    },
                ),
            onClick = remember(itemKey, onOpenTarget) {
                HomeScreenCardClickListener(
                    itemKey = itemKey,
                    onOpenTarget = onOpenTarget,
                    lastFocusedRowKey = lastFocusedRowKey,
                    lastFocusedCardKey = lastFocusedCardKey,
                )
            },
            onLongClick = remember(onOpenContinueMenu, item) {
                // Keyed on the item itself, so a different item arriving in the same slot rebuilds
                // the long-press action.
                HomeScreenContinueMenuAction(
                    onOpenContinueMenu = onOpenContinueMenu,
                    item = item,
                )
            },
        )
    }
}

/** On focus, records the continue-watching row and this card as the last focused ones. */
private class HomeScreenCardFocusListener(
    private val itemKey: String,
    private val lastFocusedRowKey: MutableState<String?>,
    private val lastFocusedCardKey: MutableState<String?>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            lastFocusedRowKey.value = CONTINUE_WATCHING_ROW_KEY
            lastFocusedCardKey.value = itemKey
        }
    }
}

/** Records the card as the last focused one, so focus comes back to it, then opens its target. */
private class HomeScreenCardClickListener(
    private val itemKey: String,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val lastFocusedRowKey: MutableState<String?>,
    private val lastFocusedCardKey: MutableState<String?>,
) : (ContentTarget) -> Unit {
    override fun invoke(target: ContentTarget) {
        lastFocusedRowKey.value = CONTINUE_WATCHING_ROW_KEY
        lastFocusedCardKey.value = itemKey
        onOpenTarget(target)
    }
}

/** Opens the continue-watching menu of one item. */
private class HomeScreenContinueMenuAction(
    private val onOpenContinueMenu: (HomeMediaDto) -> Unit,
    private val item: HomeMediaDto,
) : () -> Unit {
    override fun invoke() = onOpenContinueMenu(item)
}
