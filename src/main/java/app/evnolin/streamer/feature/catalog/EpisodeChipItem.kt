/*
 * Draws one episode chip in a lazy list. It looks up the episode at itemIndex and marks the chip
 * selected if its episodeNumber equals state.tmdbEpisodeNumber. A remembered lambda reports the
 * episode number through onSelectEpisode. The same handler object survives recompositions until
 * the callback or the episode changes.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.evnolin.streamer.core.network.TmdbEpisodeDto

/**
 * itemIndex must be a valid position in items, or the lookup throws IndexOutOfBoundsException.
 */
class EpisodeChipItem(
    private val items: List<TmdbEpisodeDto>,
    private val state: DetailUiState,
    private val onSelectEpisode: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        itemIndex: Int,
    ) {
        val episode = items[itemIndex]
        // If state.tmdbEpisodeNumber is 3, only the chip for episode 3 shows as selected.
        val selected = episode.episodeNumber == state.tmdbEpisodeNumber
        // Reuse the click handler until the callback or the episode changes.
        val onClick = remember(onSelectEpisode, episode) { { onSelectEpisode(episode.episodeNumber) } }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = {
                val episodeNumber = episode.episodeNumber
                Text("Avsnitt $episodeNumber")
            },
        )
    }
}
