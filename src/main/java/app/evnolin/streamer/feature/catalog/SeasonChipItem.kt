/*
 * Draws one season chip in a lazy list, given the item's index. It looks up the season at that
 * index and marks the chip selected when its seasonNumber equals state.tmdbSeasonNumber. It keeps
 * the click lambda remembered, and that lambda reports the season number through onSelectSeason.
 * Only the chip at index 0 receives firstSeasonFocus.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import app.evnolin.streamer.core.network.TmdbSeasonSummaryDto

/**
 * items, state and the callbacks are fixed when the instance is built. itemIndex must be a valid
 * position in items, or the list lookup throws IndexOutOfBoundsException.
 */
class SeasonChipItem(
    private val items: List<TmdbSeasonSummaryDto>,
    private val state: DetailUiState,
    private val onSelectSeason: (Int) -> Unit,
    private val firstSeasonFocus: FocusRequester?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        itemIndex: Int,
    ) {
        val season = items[itemIndex]
        // With tmdbSeasonNumber 2, only the chip whose season has seasonNumber 2 is drawn
        // selected, and every other chip is drawn unselected.
        val selected = season.seasonNumber == state.tmdbSeasonNumber
        // Reuse the click handler until the callback or the season changes.
        val onClick = remember(onSelectSeason, season) { { onSelectSeason(season.seasonNumber) } }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { Text(season.name) },
            modifier = if (itemIndex == 0 && firstSeasonFocus != null) {
                Modifier.focusRequester(firstSeasonFocus)
            } else {
                Modifier
            },
        )
    }
}
