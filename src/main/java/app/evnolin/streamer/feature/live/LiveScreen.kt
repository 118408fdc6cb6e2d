/*
 * The live TV guide: a picker of the live playlists, the window controls (refresh, -3h, now, +3h)
 * and the selected playlist's channels, each a row of its programmes on the six-hour timeline,
 * which all rows scroll together. Choosing a channel previews it, choosing the channel the player
 * is on opens it fullscreen, and choosing a programme shows it with the same action.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.network.EpgProgrammeDto
import app.evnolin.streamer.core.network.PlaylistDto
import app.evnolin.streamer.core.network.PlaylistEpgDto
import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.FocusableCard
import app.evnolin.streamer.core.ui.RequestInitialFocus
import app.evnolin.streamer.core.ui.rememberIsCompactLayout
import app.evnolin.streamer.core.ui.rememberIsTv
import kotlinx.coroutines.delay

// The view model asks for six hours of guide; the window buttons move it by three.
internal const val EPG_WINDOW_MILLIS = 6L * 60L * 60L * 1000L
private const val EPG_SHIFT_MILLIS = 3L * 60L * 60L * 1000L
private const val HOUR_MILLIS = 60L * 60L * 1000L

/**
 * Lays out the guide and wires its actions: the prepared channels are rebuilt only when the guide,
 * window start or scale changes, a minute clock drives the now line and the airing highlight, and
 * one ScrollState is handed to the header and every channel row so the whole timeline scrolls as
 * one. A non-null selectedProgramme opens the programme dialog at the end, whose button goes
 * through activateChannel like a channel click.
 */
@Composable
fun LiveScreen(
    state: LiveUiState,
    activeLiveChannelId: Int?,
    onLoad: () -> Unit,
    onRefresh: () -> Unit,
    onSelectEpgPlaylist: (Int) -> Unit,
    onShiftEpgWindow: (Long) -> Unit,
    onResetEpgWindowToNow: () -> Unit,
    onPlayLive: (PlaybackRequest) -> Unit,
    onExpandFullscreen: () -> Unit,
    onClosePreview: () -> Unit,
) {
    // Keyed on Unit, so onLoad runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { onLoad() }
    val compact = rememberIsCompactLayout()
    val rowHeight = if (compact) 56.dp else 72.dp
    val channelColWidth = if (compact) 120.dp else 200.dp
    // Scale of the timeline: the six-hour window is 360 minutes, so it is 1440dp wide at 4dp per
    // minute and 1080dp at 3dp.
    val dpPerMinute = if (compact) 3.dp else 4.dp
    val windowStart = state.epgWindowStartMillis
    // Converts a time into a horizontal position from the window start, e.g. 90 minutes after
    // windowStart at 4dp per minute gives 360dp; times before the start give negative offsets.
    val offsetOf = { millis: Long -> dpPerMinute * ((millis - windowStart) / 60_000f) }
    // The remember keys leave out nowMillis, so the minute tick does not reparse and reposition
    // the whole guide.
    val epgChannels = remember(state.epg, windowStart, dpPerMinute) {
        prepareEpgChannels(state.epg, windowStart, dpPerMinute)
    }
    // The clock moves the now line and the airing highlight once a minute.
    val nowMillis = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The loop lives as long as the screen stays composed and is cancelled with it; each update
    // comes a minute after the last, not on the clock's minute boundary.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000)
            nowMillis.longValue = System.currentTimeMillis()
        }
    }
    // Starts at the first whole hour strictly after windowStart and stops before the window end,
    // e.g. a start of 10:20 gives ticks 11:00 to 16:00, and a start of exactly 10:00 gives 11:00
    // to 15:00. The hours are whole hours of epoch time, while formatClock labels them in the
    // device time zone.
    val hourTicks = generateSequence((windowStart / HOUR_MILLIS + 1) * HOUR_MILLIS) { it + HOUR_MILLIS }
        .takeWhile { it < windowStart + EPG_WINDOW_MILLIS }
        .toList()
    // Null when the current time is outside the half-open window, which leaves the now line
    // undrawn in every row.
    val nowLineDp = nowMillis.longValue.takeIf { it in windowStart until windowStart + EPG_WINDOW_MILLIS }?.let(offsetOf)
    // The same ScrollState goes to the header row and to each EpgChannelRow, so scrolling any of
    // them moves the hours and all programme rows together.
    val timelineScroll = rememberScrollState()
    val listState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the first visible index changes, not on
    // every scroll pixel.
    val firstVisibleChannelIndex = remember { derivedStateOf { listState.firstVisibleItemIndex } }
    // Holds the channel and programme chosen in the guide; setting it to null closes the dialog.
    val selectedProgramme = remember { mutableStateOf<Pair<EpgChannelGuideDto, EpgProgrammeDto>?>(null) }
    val isTv = rememberIsTv()
    // Only TV gets a requester; elsewhere it is null, no initial focus is requested and the
    // channel rows get no focusRequester.
    val firstContentFocus = remember { FocusRequester() }.takeIf { isTv }
    firstContentFocus?.let {
        // Focus is requested only once there is a playlist or a channel to receive it.
        RequestInitialFocus(it, enabled = epgChannels.isNotEmpty() || state.livePlaylists.isNotEmpty())
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val playlists = state.livePlaylists
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                count = playlists.size,
                key = PlaylistItemKey({ _, p -> (p as PlaylistDto).id }, playlists),
                contentType = PlaylistItemContentType(playlists),
            ) { i ->
                PlaylistItem(playlists, state, epgChannels, firstContentFocus, onSelectEpgPlaylist)(i)
            }
        }
        // The shift buttons pass plus or minus EPG_SHIFT_MILLIS to onShiftEpgWindow, and the reset
        // button goes through onResetEpgWindowToNow.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppOutlinedButton(onClick = onRefresh, content = ComposableSingletons.lambda_refresh)
            AppOutlinedButton(onClick = { onShiftEpgWindow(-EPG_SHIFT_MILLIS) }, content = ComposableSingletons.lambda_minus3h)
            AppButton(onClick = onResetEpgWindowToNow, content = ComposableSingletons.lambda_liveNow)
            AppOutlinedButton(onClick = { onShiftEpgWindow(EPG_SHIFT_MILLIS) }, content = ComposableSingletons.lambda_plus3h)
        }
        // The preview controls act on the channel the player is on.
        if (activeLiveChannelId != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton(onClick = onExpandFullscreen, content = ComposableSingletons.lambda_liveFullscreen)
                AppOutlinedButton(onClick = onClosePreview, content = ComposableSingletons.lambda_liveClosePreview)
            }
        } else if (epgChannels.isNotEmpty()) {
            Text(stringResource(R.string.live_preview_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Empty is true if either list is empty, and the message checks playlists first, so
        // playlists with an empty guide give the no-guide message.
        AsyncStatusBanner(
            loading = state.playlistsLoading || state.epgLoading,
            error = state.epgError,
            empty = playlists.isEmpty() || epgChannels.isEmpty(),
            emptyMessage = stringResource(if (playlists.isEmpty()) R.string.live_empty_no_playlists else R.string.live_empty_no_epg),
            onRetry = onRefresh,
        )
        if (epgChannels.isNotEmpty()) {
            // The header row: the channel column's title and the hours on the timeline.
            Row {
                val headerColor = MaterialTheme.colorScheme.onSurfaceVariant
                Text(stringResource(R.string.live_channels_header), modifier = Modifier.width(channelColWidth), color = headerColor)
                // Uses timelineScroll, so the hour labels stay over the grid lines drawn in the
                // rows below.
                Box(modifier = Modifier.weight(1f).horizontalScroll(timelineScroll)) {
                    // Same width as each row's timeline: 360 minutes times dpPerMinute.
                    Box(modifier = Modifier.width(dpPerMinute * (EPG_WINDOW_MILLIS / 60_000f))) {
                        // Each label is offset with offsetOf, the same values the rows use for
                        // their grid lines.
                        hourTicks.forEach { Text(formatClock(it), modifier = Modifier.offset(x = offsetOf(it)), color = headerColor) }
                    }
                }
            }
        }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            items(
                count = epgChannels.size,
                key = EpgChannelItemKey({ _, c -> (c as PreparedEpgChannel).channel.streamId }, epgChannels),
                contentType = EpgChannelContentType(epgChannels),
            ) { i ->
                EpgChannelItem(
                    items = epgChannels,
                    compact = compact,
                    rowHeight = rowHeight,
                    channelColWidth = channelColWidth,
                    totalTimelineWidthDp = dpPerMinute * (EPG_WINDOW_MILLIS / 60_000f),
                    timelineScroll = timelineScroll,
                    hourTickOffsetsDp = hourTicks.map(offsetOf),
                    nowLineDp = nowLineDp,
                    gridLineColor = MaterialTheme.colorScheme.outlineVariant,
                    nowLineColor = MaterialTheme.colorScheme.primary,
                    activeLiveChannelId = activeLiveChannelId,
                    firstChannelFocus = firstContentFocus,
                    onExpandFullscreen = onExpandFullscreen,
                    onPlayLive = onPlayLive,
                    state = state,
                    nowMillis = nowMillis,
                    firstVisibleChannelIndex = firstVisibleChannelIndex,
                    selectedProgramme = selectedProgramme,
                )(i)
            }
        }
    }

    // Shown while a programme is selected; close clears the selection, both from the dismiss
    // action and from the buttons.
    selectedProgramme.value?.let { (channel, programme) ->
        val close = { selectedProgramme.value = null }
        AppDialog(title = programme.title, onDismiss = close) {
            Text(channel.name)
            // formatTimeRange drops null times, so an unreadable start or stop leaves only the
            // other clock, and two unreadable times give an empty line.
            Text(formatTimeRange(parseEpgTime(programme.start), parseEpgTime(programme.stop)))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The dialog closes before the channel is activated.
                AppButton(onClick = {
                    close()
                    activateChannel(activeLiveChannelId, onExpandFullscreen, onPlayLive, state, channel)
                }) {
                    // The label follows the same comparison as activateChannel, so it names the
                    // action that will happen.
                    val active = activeLiveChannelId == channel.streamId
                    Text(stringResource(if (active) R.string.live_open_fullscreen else R.string.live_preview_channel))
                }
                AppOutlinedButton(onClick = close, content = ComposableSingletons.lambda_close)
            }
        }
    }
}

/**
 * The channel the player is on goes fullscreen; any other channel starts as a preview (not
 * fullscreen) on the selected live playlist, whose guide the player can reuse.
 */
internal fun activateChannel(
    activeLiveChannelId: Int?,
    onExpandFullscreen: () -> Unit,
    onPlayLive: (PlaybackRequest) -> Unit,
    state: LiveUiState,
    channel: EpgChannelGuideDto,
) {
    // Matching by streamId means a second click on the playing channel only expands it.
    if (activeLiveChannelId == channel.streamId) {
        onExpandFullscreen()
    } else {
        // Any other channel replaces the current preview with a non-fullscreen request tied to
        // state.selectedPlaylistId.
        onPlayLive(
            PlaybackRequest(
                contentId = channel.streamId,
                title = channel.name,
                isLive = true,
                playlistId = state.selectedPlaylistId,
                fullscreen = false,
            ),
        )
    }
}

/**
 * One channel of the guide: a fixed-width channel card on the left, then a scrolling timeline on
 * which each programme card is placed by its precomputed offset and width, with the hour grid and
 * now line drawn over the cards.
 */
@Composable
internal fun EpgChannelRow(
    channel: PreparedEpgChannel,
    compact: Boolean,
    rowHeight: Dp,
    channelColWidth: Dp,
    totalTimelineWidthDp: Dp,
    timelineScroll: ScrollState,
    hourTickOffsetsDp: List<Dp>,
    nowMillis: Long,
    nowLineDp: Dp?,
    gridLine: Color,
    nowLineColor: Color,
    selected: Boolean,
    channelFocusRequester: FocusRequester?,
    onChannelClick: () -> Unit,
    onProgrammeClick: (EpgProgrammeDto) -> Unit,
) {
    // The selected row gets the primaryContainer background; other rows stay transparent.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .background(if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The requester is attached only when one is given, which LiveScreen does only on TV.
        FocusableCard(
            onClick = onChannelClick,
            modifier = Modifier
                .width(channelColWidth)
                .fillMaxHeight()
                .padding(2.dp)
                .then(if (channelFocusRequester != null) Modifier.focusRequester(channelFocusRequester) else Modifier),
        ) {
            Text(
                channel.channel.name,
                modifier = Modifier.padding(8.dp),
                style = if (compact) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.titleMedium,
                maxLines = 2,
            )
        }
        // weight(1f) gives the timeline the width left after the channel column, and the shared
        // timelineScroll scrolls it.
        Box(modifier = Modifier.weight(1f).fillMaxHeight().horizontalScroll(timelineScroll)) {
            Box(
                modifier = Modifier
                    .width(totalTimelineWidthDp)
                    .fillMaxHeight()
                    .drawWithContent {
                        drawContent()
                        // Hour lines are 1dp wide; the now line is 2dp and drawn after them, so it
                        // stays on top.
                        hourTickOffsetsDp.forEach { x ->
                            drawLine(gridLine, Offset(x.toPx(), 0f), Offset(x.toPx(), size.height), 1.dp.toPx())
                        }
                        nowLineDp?.let { x ->
                            drawLine(nowLineColor, Offset(x.toPx(), 0f), Offset(x.toPx(), size.height), 2.dp.toPx())
                        }
                    },
            ) {
                // Box stacks every card at its start edge, so the offset alone sets where each
                // programme sits on the timeline.
                channel.programmes.forEach { p ->
                    // The programme airing now is drawn in the primary colour.
                    val airing = nowMillis >= p.startMs && nowMillis < p.stopMs
                    // The airing test uses the unclipped startMs and stopMs, so a programme that
                    // began before the window still counts as airing.
                    FocusableCard(
                        onClick = { onProgrammeClick(p.programme) },
                        modifier = Modifier.offset(x = p.offsetDp).width(p.widthDp).fillMaxHeight().padding(2.dp),
                    ) {
                        Text(
                            p.programme.title,
                            modifier = Modifier.padding(horizontal = 8.dp),
                            color = if (airing) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                        )
                        // The label comes from the unclipped times, so a card cut at a window edge
                        // still shows the programme's real start and end.
                        Text(p.timeRangeLabel, modifier = Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Places each channel's programmes on the window that starts at [windowStartMillis]: those
 * outside it or with unreadable times are left out, the others are cut to the window's edges.
 */
internal fun prepareEpgChannels(epg: PlaylistEpgDto?, windowStartMillis: Long, dpPerMinute: Dp): List<PreparedEpgChannel> {
    // Window end, e.g. a 10:00 start gives 16:00.
    val windowEnd = windowStartMillis + EPG_WINDOW_MILLIS
    // A null guide gives an empty list; each channel is kept even if none of its programmes fall
    // in the window.
    return epg?.channels.orEmpty().map { channel ->
        PreparedEpgChannel(
            channel = channel,
            programmes = channel.programmes.mapNotNull { programme ->
                val start = parseEpgTime(programme.start) ?: return@mapNotNull null
                val stop = parseEpgTime(programme.stop) ?: return@mapNotNull null
                // Overlap test on half-open ranges: a programme ending exactly at the window start
                // or starting exactly at its end is left out.
                if (stop <= windowStartMillis || start >= windowEnd) return@mapNotNull null
                // Clipping to the window, e.g. window 10:00 to 16:00 and a programme from 09:30 to
                // 10:45 give from 10:00 and to 10:45, so offset 0 and, at 4dp per minute, width 45
                // × 4 = 180dp.
                val from = maxOf(start, windowStartMillis)
                val to = minOf(stop, windowEnd)
                // startMs and stopMs keep the unclipped times, for the airing test and the label.
                PreparedEpgProgramme(
                    programme = programme,
                    startMs = start,
                    stopMs = stop,
                    offsetDp = dpPerMinute * ((from - windowStartMillis) / 60_000f),
                    widthDp = dpPerMinute * ((to - from) / 60_000f),
                    timeRangeLabel = formatTimeRange(start, stop),
                )
            },
        )
    }
}

// Guide times come as UTC with a literal Z, the format the view model asks with.
internal fun parseEpgTime(value: String): Long? = runCatching {
    // A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
    // fixes the digits, and a ParseException or any other failure is turned into null by
    // runCatching.
    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
        .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        .parse(value)?.time
}.getOrNull()

/**
 * Uses the default locale and the formatter's default, the device time zone, so guide times in UTC
 * show as local 24-hour clock times.
 */
internal fun formatClock(millis: Long): String =
    java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date(millis))

/**
 * Joins the readable times with an en dash; null times are skipped, not shown as placeholders.
 */
private fun formatTimeRange(start: Long?, stop: Long?): String =
    listOfNotNull(start, stop).joinToString(" – ") { formatClock(it) }
