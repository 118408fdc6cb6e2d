/*
 * Renders one playlist entry as a button that reports the playlist's id when clicked. The button
 * shows as selected only when a playlist id is selected and it equals this entry's id.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.ui.AppButton

internal class PlaylistItem(
    private val items: List<Any?>,
    private val state: LiveUiState,
    private val epgChannels: List<Any?>,
    private val firstContentFocus: FocusRequester?,
    private val onSelectEpgPlaylist: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(i: Int) {
        // Throws ClassCastException if the item at this index is not a PlaylistDto.
        val dto = items[i] as PlaylistDto
        // The click lambda is remembered per callback and dto, so it is rebuilt only when either
        // changes.
        AppButton(
            onClick = remember(onSelectEpgPlaylist, dto) { { onSelectEpgPlaylist(dto.id) } },
            selected = state.selectedPlaylistId != null && state.selectedPlaylistId == dto.id,
            modifier = when {
                // The focus requester is attached only to index 0, and only while epgChannels is
                // empty and a requester was given.
                epgChannels.isEmpty() && i == 0 && firstContentFocus != null -> Modifier.focusRequester(firstContentFocus)
                else -> Modifier
            },
        ) {
            Text(dto.name)
        }
    }
}
