/*
 * Builds the cards of one home-screen row inside a lazy row and keeps focus state that is shared
 * across rows. Each card writes its row key and card key into lastFocusedRowKey and
 * lastFocusedCardKey when it gains focus or is clicked. On later compositions that stored key
 * decides which card carries restoreCardFocus. Cards in the row whose key equals firstListRowKey
 * get upToTopMenu, and the card at the first visible index of the chosen row gets firstCardFocus.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp

import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.navigation.ContentTarget

/**
 * Implements LazyListScope -> Unit, so an instance can be passed wherever lazy-list content is
 * expected.
 */
internal class HomeRowContent(
    private val list: HomeListDto,
    private val state: HomeUiState,
    private val cardWidth: Dp,
    private val firstListRowKey: String?,
    private val upToTopMenu: Modifier,
    private val restoreCardFocus: FocusRequester,
    private val firstCardFocus: FocusRequester?,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val onOpenCatalogItemMenu: (HomeMediaDto, HomeListDto) -> Unit,
    private val lastFocusedRowKey: MutableState<String?>,
    private val lastFocusedCardKey: MutableState<String?>,
    private val firstVisibleCardRowKey: State<String?>,
    private val firstVisibleCardIndex: State<Int>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Item keys join the row key and the item key, so row "trending" with item "42" gives
        // "trending:42". Item keys must be unique within a row because lazy lists need unique
        // keys. cardKey below rebuilds the same string, so focus tracking and item identity always
        // agree.
        lazyRow.itemsIndexed(
            items = list.items,
            key = { _, item -> "${list.effectiveRowKey}:${item.key}" },
        ) { index, item ->
            val cardKey = "${list.effectiveRowKey}:${item.key}"
            MediaCardFromHome(
                item = item,
                preferredLanguages = state.preferredLanguages,
                onClick = { target ->
                    lastFocusedRowKey.value = list.effectiveRowKey
                    lastFocusedCardKey.value = cardKey
                    onOpenTarget(target)
                },
                onLongClick = { onOpenCatalogItemMenu(item, list) },
                modifier = Modifier
                    .width(cardWidth)
                    .onFocusChanged {
                        // Focus and click write the same pair, so a card that was only focused and
                        // never clicked is still the one restored.
                        if (it.isFocused) {
                            lastFocusedRowKey.value = list.effectiveRowKey
                            lastFocusedCardKey.value = cardKey
                        }
                    }
                    .then(if (list.effectiveRowKey == firstListRowKey) upToTopMenu else Modifier)
                    .then(
                        if (cardKey == lastFocusedCardKey.value) {
                            // Only the card whose key equals lastFocusedCardKey carries
                            // restoreCardFocus. Reading the state here recomposes the row when
                            // that key changes, which moves the requester to the new card.
                            Modifier.focusRequester(restoreCardFocus)
                        } else {
                            Modifier
                        },
                    )
                    .then(
                        if (
                            firstVisibleCardRowKey.value == list.effectiveRowKey &&
                            index == firstVisibleCardIndex.value &&
                            firstCardFocus != null
                        ) {
                            // Applied only to the card whose index matches firstVisibleCardIndex,
                            // and only in the row named by firstVisibleCardRowKey. It is skipped
                            // when firstCardFocus is null.
                            Modifier.focusRequester(firstCardFocus)
                        } else {
                            Modifier
                        },
                    ),
            )
        }
    }
}
