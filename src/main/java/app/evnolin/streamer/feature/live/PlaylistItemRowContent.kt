/*
 * Draws one playlist item row as a composable: a title, an action label that depends on the
 * playlist type, and, for editable items with a TMDB entry, a remove button. The remove callback
 * is wrapped in RemoveTmdbItemAction and remembered, while the button's enabled state comes from
 * removingTmdbId in the shared PlaylistsUiState.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistItemDto
import app.evnolin.streamer.core.ui.AppOutlinedButton

internal class PlaylistItemRowContent(
    private val item: PlaylistItemDto,
    private val selected: PlaylistDto,
    private val canEdit: Boolean,
    private val onRemoveTmdbItem: (Int, Int) -> Unit,
    private val state: PlaylistsUiState,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title falls back in order: TMDB title first, then the stream's cleanName, then
            // the raw item name.
            Text(
                text = item.tmdbStream?.title ?: item.stream?.cleanName ?: item.name,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            // Matches ItemClickAction: items in "Live" playlists play on click, so they read
            // Watch, and all other playlists read Open.
            Text(
                if (selected.type == "Live") {
                    stringResource(R.string.action_watch)
                } else {
                    stringResource(R.string.action_open)
                },
                color = MaterialTheme.colorScheme.primary,
            )
            if (canEdit && item.tmdbStream != null) {
                // Keyed on the callback, playlist and item, so recomposition reuses the same
                // action instance until one of them changes.
                val onRemove = remember(onRemoveTmdbItem, selected, item) {
                    RemoveTmdbItemAction(
                        onRemoveTmdbItem,
                        selected,
                        item,
                    )
                }
                // Only the button of the item being removed is disabled. For example,
                // removingTmdbId 42 disables the row with tmdbId 42 and leaves the others enabled,
                // and null enables every button.
                val removingTmdbId = state.removingTmdbId
                val tmdbId = item.tmdbStream.tmdbId
                AppOutlinedButton(
                    onClick = onRemove,
                    enabled = removingTmdbId == null || removingTmdbId != tmdbId,
                ) {
                    Text(stringResource(R.string.action_remove))
                }
            }
        }
    }
}
