/*
 * Renders one home-screen row for each index the lazy list asks for: a title header and a
 * horizontal LazyRow of cards. The header's link target comes from parsing the row's url with
 * WebLinkParser. On non-TV devices, a matching route turns the header into a tap target with a
 * see-all button. Card rendering is delegated to HomeRowContent, which receives this row's
 * scroll-derived first visible card index. It also gets the focus requesters and the last-focused
 * row and card states shared across all rows.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.core.ui.AppTextButton
import app.evnolin.streamer.feature.navigation.ContentTarget
import app.evnolin.streamer.feature.navigation.WebLinkParser

class HomeListRowContent(
    private val items: List<HomeListDto>,
    private val isTv: Boolean,
    private val onOpenList: (mediaType: String, listId: String) -> Unit,
    private val onOpenPlaylist: (playlistId: Int) -> Unit,
    private val onOpenCategoryDiscover: (mediaType: String, categoryId: Int) -> Unit,
    private val rowSpacing: Dp,
    private val state: HomeUiState,
    private val cardWidth: Dp,
    private val firstListRowKey: String?,
    private val upToTopMenu: Modifier,
    private val firstVisibleCardRowKey: State<String?>,
    private val firstCardFocus: FocusRequester,
    private val onOpenTarget: (ContentTarget) -> Unit,
    private val onOpenCatalogItemMenu: (HomeMediaDto, HomeListDto) -> Unit,
    private val restoreCardFocus: FocusRequester,
    private val lastFocusedRowKey: MutableState<String?>,
    private val lastFocusedCardKey: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index comes from the enclosing lazy list and must be within items.
        val row = items[index]
        val rowListState = rememberLazyListState()
        // Index of the first visible card, recomputed whenever the row scrolls.
        val firstVisibleCardIndex = remember(row.items.size) {
            derivedStateOf {
                rowListState.firstVisibleItemIndex.coerceAtMost((row.items.size - 1).coerceAtLeast(0))
            }
        }
        // Each parse runs again only when the row's url changes, and any of the three may return
        // null when the url does not match that route shape.
        val discoverRoute = remember(row.url) { WebLinkParser.parseDiscoverList(row.url) }
        val playlistRoute = remember(row.url) { WebLinkParser.parsePlaylistRow(row.url) }
        val categoryRoute = remember(row.url) { WebLinkParser.parseCategoryDiscoverRow(row.url) }
        // A row offers a full list when any of the three routes parsed, which decides whether the
        // header is tappable.
        val hasFullList = discoverRoute != null || playlistRoute != null || categoryRoute != null
        Column(
            verticalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 10.dp),
        ) {
            // On TV the header is a plain title with no tap target, even when a route exists.
            if (!isTv && hasFullList) {
                // One remembered callback is shared by the header click and the see-all button,
                // and it is rebuilt only when a route or its handler changes.
                val open = remember(
                    discoverRoute,
                    onOpenList,
                    playlistRoute,
                    onOpenPlaylist,
                    categoryRoute,
                    onOpenCategoryDiscover
                ) {
                    fun() {
                        // Routes are tried in a fixed order, so when several parse, the discover
                        // list wins over the playlist and the playlist over the category. Since
                        // hasFullList held, one branch always runs.
                        when {
                            discoverRoute != null -> onOpenList(discoverRoute.first, discoverRoute.second)
                            playlistRoute != null -> onOpenPlaylist(playlistRoute)
                            categoryRoute != null -> onOpenCategoryDiscover(
                                categoryRoute.first,
                                categoryRoute.second
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = open),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the title take the leftover width, keeping the button at the
                    // row's end.
                    Text(
                        text = row.name,
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.weight(1f),
                    )

                    AppTextButton(onClick = open) {
                        Text(
                            text = stringResource(R.string.home_show_all),
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            } else {
                Text(
                    text = row.name,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onBackground,
                )
            }

            // The row's card content lambda is remembered so LazyRow is handed the same instance
            // until one of these inputs changes.
            val rowContent = remember(
                row,
                state,
                cardWidth,
                firstListRowKey,
                upToTopMenu,
                firstVisibleCardRowKey,
                firstVisibleCardIndex,
                firstCardFocus,
                onOpenTarget,
                onOpenCatalogItemMenu
            ) {
                HomeRowContent(
                    list = row,
                    state = state,
                    cardWidth = cardWidth,
                    firstListRowKey = firstListRowKey,
                    upToTopMenu = upToTopMenu,
                    restoreCardFocus = restoreCardFocus,
                    firstCardFocus = firstCardFocus,
                    onOpenTarget = onOpenTarget,
                    onOpenCatalogItemMenu = onOpenCatalogItemMenu,
                    lastFocusedRowKey = lastFocusedRowKey,
                    lastFocusedCardKey = lastFocusedCardKey,
                    firstVisibleCardRowKey = firstVisibleCardRowKey,
                    firstVisibleCardIndex = firstVisibleCardIndex,
                )
            }

            // rowListState drives this LazyRow, and it is what firstVisibleCardIndex reads as the
            // row scrolls.
            LazyRow(
                state = rowListState,
                horizontalArrangement = Arrangement.spacedBy(rowSpacing),
                content = rowContent,
            )
        }
    }
}
