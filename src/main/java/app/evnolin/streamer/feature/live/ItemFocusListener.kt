/*
 * Writes the item's id into the shared last-focused state whenever the item gains focus, the same
 * state ItemClickAction sets on click.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import app.evnolin.streamer.core.network.PlaylistItemDto

internal class ItemFocusListener(
    private val item: PlaylistItemDto,
    private val lastFocusedDetailItemId: MutableState<Int?>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Losing focus leaves the stored id unchanged.
        if (focusState.isFocused) {
            lastFocusedDetailItemId.value = item.id
        }
    }
}
