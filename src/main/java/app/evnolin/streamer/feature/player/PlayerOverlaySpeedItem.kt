/*
 * Draws one row of the playback-speed list as a full-width AppButton, shown selected when its Float
 * equals state.speed and labelled by PlayerOverlaySpeedLabel.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import app.evnolin.streamer.core.ui.AppButton

internal class PlayerOverlaySpeedItem(
    private val items: List<Float>,
    private val state: PlayerUiState,
    private val firstOptionFocus: FocusRequester,
    private val onSetSpeed: (Float) -> Unit,
    private val activeMenu: MutableState<PlayerMenu?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val option = items[index]
        val selected = option == state.speed
        // Only index 0 attaches firstOptionFocus, so requesting that FocusRequester moves focus
        // onto the first speed row.
        AppButton(
            onClick = remember(onSetSpeed, option) {
                // Remembered on onSetSpeed and option, so the same click object is reused across
                // recompositions until one of them changes.
                PlayerOverlaySpeedClick(onSetSpeed, option, activeMenu)
            },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (index == 0) Modifier.focusRequester(firstOptionFocus) else Modifier),
            selected = selected,
        ) { PlayerOverlaySpeedLabel(option, state) }
    }
}
