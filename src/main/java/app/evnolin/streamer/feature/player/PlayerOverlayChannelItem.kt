/*
 * Draws one channel row as a full-width AppButton whose click goes through
 * SwitchChannelAction and whose label shows the guide with its current and next programmes.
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

import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.ui.AppButton

internal class PlayerOverlayChannelItem(
    private val items: List<EpgChannelGuideDto>,
    private val state: PlayerUiState,
    private val firstOptionFocus: FocusRequester,
    private val onSwitchChannel: (EpgChannelGuideDto) -> Unit,
    private val activeMenu: MutableState<PlayerMenu?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val guide = items[index]
        // The row is marked as the playing channel when its streamId equals the request's
        // contentId, and a null request compares null instead.
        val isCurrent = state.request?.contentId == guide.streamId
        // Recomputed on every composition; the pair from findOverlayCurrentAndNext is split into
        // current and next for the label.
        val (current, next) = guide.programmes.findOverlayCurrentAndNext()
        // As in the other button rows, only index 0 carries firstOptionFocus.
        AppButton(
            onClick = remember(onSwitchChannel, guide) {
                // The click object is kept per onSwitchChannel and guide pair.
                SwitchChannelAction(onSwitchChannel, guide, activeMenu)
            },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (index == 0) Modifier.focusRequester(firstOptionFocus) else Modifier),
            selected = isCurrent,
        ) { ChannelRowContent(isCurrent, guide, current, next)(this) }
    }
}
