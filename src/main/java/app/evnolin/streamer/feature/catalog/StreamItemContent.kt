/*
 * Builds one lazy-list row from the item at a given index, which must be a StreamDto. The row
 * shows the episode code and name, an optional plot and a Play label, and clicking it sends a
 * PlaybackRequest to onPlay. The start position comes from state.resumePositionFor for the item's
 * season and episode. displayTitle prefixes the playback title and is also passed as the series
 * title.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.StreamDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.ui.FocusableCard

/**
 * One episode row of the stream detail list: a focusable card that plays the episode,
 * resuming from its saved position.
 */
class StreamItemContent(
    private val items: List<StreamDto>,
    private val state: DetailUiState,
    private val onPlay: (PlaybackRequest) -> Unit,
    private val displayTitle: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        val epCode = stringResource(R.string.episode_code_short, dto.season, dto.episode)
        val resumePosition = state.resumePositionFor(dto.season, dto.episode)
        // Keyed on every captured value, so a new resume position or title rebuilds the handler
        // instead of replaying stale data.
        val onClick = remember(onPlay, dto, displayTitle, epCode, resumePosition) {
            {
                // contentId and streamId both take dto.id; title joins displayTitle and epCode
                // with a bullet.
                onPlay(
                    PlaybackRequest(
                        contentId = dto.id,
                        title = "$displayTitle • $epCode",
                        startPositionSeconds = resumePosition,
                        streamId = dto.id,
                        seasonNumber = dto.season,
                        episodeNumber = dto.episode,
                        seriesTitle = displayTitle,
                    ),
                )
            }
        }
        FocusableCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the text column take all the width the Play label leaves.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // cleanName wins when non-null, even if blank; otherwise name is shown.
                    Text(
                        text = "$epCode • ${dto.cleanName ?: dto.name}",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // A null, empty or whitespace-only plot adds no line; others are cut to two
                    // lines.
                    dto.plot?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 2,
                        )
                    }
                }
                // Decorative only; the whole card receives the click.
                Text(
                    text = stringResource(R.string.action_play),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
