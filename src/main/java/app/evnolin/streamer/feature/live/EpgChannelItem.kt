/*
 * Renders one row of the EPG grid. Layout, timeline and colour settings shared by all rows are
 * passed through to EpgChannelRow along with values computed for this row. Channel clicks go to
 * activateChannel. Programme clicks write the channel and programme pair into the shared
 * selectedProgramme state.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.network.EpgProgrammeDto
import app.evnolin.streamer.core.playback.PlaybackRequest

internal class EpgChannelItem(
    private val items: List<Any?>,
    private val compact: Boolean,
    private val rowHeight: Dp,
    private val channelColWidth: Dp,
    private val totalTimelineWidthDp: Dp,
    private val timelineScroll: ScrollState,
    private val hourTickOffsetsDp: List<Dp>,
    private val nowLineDp: Dp?,
    private val gridLineColor: Color,
    private val nowLineColor: Color,
    private val activeLiveChannelId: Int?,
    private val firstChannelFocus: FocusRequester?,
    private val onExpandFullscreen: () -> Unit,
    private val onPlayLive: (PlaybackRequest) -> Unit,
    private val state: LiveUiState,
    private val nowMillis: MutableLongState,
    private val firstVisibleChannelIndex: State<Int>,
    private val selectedProgramme: MutableState<Pair<EpgChannelGuideDto, EpgProgrammeDto>?>,
) {
    @Composable
    operator fun invoke(i: Int) {
        // Throws ClassCastException if the item at this index is not a PreparedEpgChannel.
        val channel = items[i] as PreparedEpgChannel
        // A null active id selects no row. Otherwise the match is on streamId, so an active id of
        // 42 selects only the row whose streamId is 42.
        val isActive = activeLiveChannelId != null && activeLiveChannelId == channel.channel.streamId
        // nowMillis and firstVisibleChannelIndex are read during composition, so a change to
        // either recomposes this row. Only the first visible row gets the focus requester.
        EpgChannelRow(
            channel = channel,
            compact = compact,
            rowHeight = rowHeight,
            channelColWidth = channelColWidth,
            totalTimelineWidthDp = totalTimelineWidthDp,
            timelineScroll = timelineScroll,
            hourTickOffsetsDp = hourTickOffsetsDp,
            nowMillis = nowMillis.longValue,
            nowLineDp = nowLineDp,
            gridLine = gridLineColor,
            nowLineColor = nowLineColor,
            selected = isActive,
            channelFocusRequester = if (i == firstVisibleChannelIndex.value) firstChannelFocus else null,
            onChannelClick = remember(activeLiveChannelId, onExpandFullscreen, onPlayLive, state, channel) {
                { activateChannel(activeLiveChannelId, onExpandFullscreen, onPlayLive, state, channel.channel) }
            },
            onProgrammeClick = remember(channel) { { prog -> selectedProgramme.value = channel.channel to prog } },
        )
    }
}
