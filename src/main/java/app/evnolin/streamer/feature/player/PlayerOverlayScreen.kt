/*
 * The fullscreen player: the video surface (Media3's Compose ContentFrame, scaled by the chosen
 * aspect) under a control layer with the title, the phase or error, the position, play/pause,
 * seek steps, the speed, aspect, audio and subtitle menus, the diagnostics dialog and close.
 * Remote keys go through PlayerOverlayKeyHandler and, on the control row, PlayerSeekKeyHandler; the
 * controls hide after a few idle seconds while playing and any d-pad key brings them back. A VOD
 * item opens scene info (X-ray), a live channel the channel guide (PlayerOverlayPanels.kt), and the
 * up-next card counts down after an episode.
 */
package app.evnolin.streamer.feature.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.ui.compose.ContentFrame
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.playback.AspectMode
import app.evnolin.streamer.core.playback.PlaybackDiagnosticsDialog
import app.evnolin.streamer.core.playback.PlaybackMath
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton
import kotlinx.coroutines.delay

/**
 * The speed menu's options, top to bottom; PlayerOverlaySpeedLabel shows 0.5f as "0.5x" and 2f as
 * "2x", and the menu is only reachable for VOD since its button is hidden when live.
 */
private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
/**
 * Idle time before the controls hide; the hide effect restarts on any change of its keys, so each
 * reveal starts a fresh five seconds.
 */
private const val CONTROLS_TIMEOUT_MILLIS = 5_000L

/**
 * Holds no playback state of its own: it reads everything from state and reports every action
 * through the callbacks, keeping only the visibility, menu, dialog and focus flags below in
 * remembered local state.
 */
@Composable
fun PlayerOverlayScreen(
    state: PlayerUiState,
    onTogglePause: () -> Unit,
    onSeekTo: (Double) -> Unit,
    onSeekBy: (Double) -> Unit,
    onSetSpeed: (Float) -> Unit,
    onSetAspect: (AspectMode) -> Unit,
    onSelectAudio: (String?) -> Unit,
    onSelectSubtitle: (String?) -> Unit,
    onAdjustSubtitleOffset: (Double) -> Unit,
    onResetSubtitleOffset: () -> Unit,
    onSearchSubtitles: () -> Unit,
    onZapChannel: (Int) -> Unit,
    onSwitchChannel: (EpgChannelGuideDto) -> Unit,
    onLoadSceneInfo: (Double?) -> Unit,
    onNextEpisode: () -> Unit,
    onDismissNextEpisode: () -> Unit,
    onRetry: () -> Unit,
    onClose: () -> Unit,
) {
    // Starts true so the controls show on entry; showControls below can still keep them up when
    // this is false.
    val controlsVisible = remember { mutableStateOf(true) }
    // A counter read only as a key of the hide effect: reveal bumps it so the delay restarts even
    // when controlsVisible was already true and would not change.
    val activityTick = remember { mutableIntStateOf(0) }
    // Null means no menu is open; the menu rows' click objects set it back to null to close the
    // panel.
    val activeMenu = remember { mutableStateOf<PlayerMenu?>(null) }
    val diagnosticsOpen = remember { mutableStateOf(false) }
    // Attached to one row of whichever menu is open, so focus can jump into the panel when it
    // opens.
    val firstOptionFocus = remember { FocusRequester() }
    val rootFocus = remember { FocusRequester() }
    val isLive = state.request?.isLive == true
    // Any phase other than PLAYING forces the controls on, e.g. BUFFERING or ERROR keeps them
    // shown even after the timer set controlsVisible to false.
    val showControls = controlsVisible.value || state.phase != PlaybackPhase.PLAYING
    BackHandler {
        // Back closes an open menu first, then the player.
        if (activeMenu.value != null) activeMenu.value = null else onClose()
    }
    // The controls hide after a quiet spell while playing with no menu open.
    LaunchedEffect(activityTick.intValue, controlsVisible.value, state.phase, activeMenu.value) {
        // With a menu open the effect does nothing, so the controls stay; closing the menu changes
        // a key and restarts the count from zero.
        if (controlsVisible.value && state.phase == PlaybackPhase.PLAYING && activeMenu.value == null) {
            // Cancelled if any key changes during the wait, e.g. a reveal bumps activityTick and a
            // new five-second delay begins.
            delay(CONTROLS_TIMEOUT_MILLIS)
            controlsVisible.value = false
        }
    }
    // Focus starts on the root box so its preview key handler receives remote keys from the first
    // press.
    LaunchedEffect(Unit) { rootFocus.requestFocus() }
    // runCatching because requestFocus throws when the requester is attached to no row, e.g. a
    // channel menu with no channels renders no row carrying firstOptionFocus.
    LaunchedEffect(activeMenu.value) { if (activeMenu.value != null) runCatching { firstOptionFocus.requestFocus() } }

    // focusRequester comes before focusable so the requester targets this focusable node;
    // onPreviewKeyEvent sees keys before the focused child does.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .onPreviewKeyEvent(
                PlayerOverlayKeyHandler(onTogglePause, isLive, onSeekBy, showControls, state, onZapChannel, controlsVisible, activityTick),
            )
            .focusable(),
    ) {
        // With no player the surface is skipped and only the black background shows.
        state.player?.let { player ->
            ContentFrame(
                player = player,
                modifier = Modifier.fillMaxSize(),
                contentScale = when (state.aspect) {
                    // FIT keeps the whole frame with bars, CROP fills the box and cuts the
                    // overflow, and FillBounds stretches both axes regardless of ratio.
                    AspectMode.FIT -> ContentScale.Fit
                    AspectMode.CROP -> ContentScale.Crop
                    AspectMode.STRETCH -> ContentScale.FillBounds
                },
            )
        }
        // Drawn after the video inside the Box, so the dimmed control layer sits on top of it.
        if (showControls) {
            Column(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).padding(24.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // A null request falls back to the generic title string.
                Text(
                    state.request?.title ?: stringResource(R.string.player_title_fallback),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PlayerStatus(state, onRetry)
                    // Live streams show no position or duration line.
                    if (!isLive) {
                        Text(
                            "${PlaybackMath.formatDuration(state.positionSeconds)} / ${PlaybackMath.formatDuration(state.durationSeconds)}",
                            color = Color.White,
                        )
                    }
                    // For live, a handler that always returns false is used, so no key is consumed
                    // here; onKeyEvent runs after the focused button has had the key.
                    Row(
                        // The row scrolls when its buttons outgrow the screen.
                        modifier = Modifier.onKeyEvent(PlayerSeekKeyHandler(onSeekBy, onTogglePause, controlsVisible, activityTick).takeIf { !isLive } ?: { false })
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Seek steps are asymmetric: 10 seconds back here, 30 forward two buttons
                        // on.
                        if (!isLive) AppOutlinedButton(onClick = { onSeekBy(-10.0) }) { Text(stringResource(R.string.player_rewind_10)) }
                        AppButton(onClick = onTogglePause) {
                            // The label follows playWhenReady rather than the phase, so it reads
                            // Pause while buffering with play requested.
                            Text(stringResource(if (state.playWhenReady) R.string.player_pause else R.string.action_play))
                        }
                        if (!isLive) AppOutlinedButton(onClick = { onSeekBy(30.0) }) { Text(stringResource(R.string.player_forward_30)) }
                        if (!isLive) AppOutlinedButton(onClick = { activeMenu.value = PlayerMenu.SPEED }) { Text(stringResource(R.string.player_speed)) }
                        AppOutlinedButton(onClick = { activeMenu.value = PlayerMenu.ASPECT }) { Text(stringResource(R.string.player_aspect)) }
                        // The audio menu is offered only when the engine reported at least one
                        // audio track.
                        if (state.audioTracks.isNotEmpty()) AppOutlinedButton(onClick = { activeMenu.value = PlayerMenu.AUDIO }) { Text(stringResource(R.string.player_audio)) }
                        if (!isLive) AppOutlinedButton(onClick = { activeMenu.value = PlayerMenu.SUBTITLES }) { Text(stringResource(R.string.player_subtitles)) }
                        AppOutlinedButton(onClick = { diagnosticsOpen.value = true }, content = infoIcon)
                        if (isLive) AppOutlinedButton(onClick = { activeMenu.value = PlayerMenu.CHANNELS }) { Text(stringResource(R.string.player_channels)) }
                        // Opening X-ray also asks for scene info; null means the current position
                        // rather than an earlier window.
                        if (!isLive) {
                            AppOutlinedButton(onClick = {
                                activeMenu.value = PlayerMenu.XRAY
                                onLoadSceneInfo(null)
                            }) { Text(stringResource(R.string.player_xray_title)) }
                        }
                        // Close calls onClose directly, unlike Back, which first closes an open
                        // menu.
                        AppOutlinedButton(onClick = onClose, content = closeLabel)
                    }
                }
            }
        }
        // The menu panel is drawn over the controls at the right edge; X-ray is wider (360 dp)
        // because its cards carry longer text.
        activeMenu.value?.let { menu ->
            LazyColumn(
                modifier = Modifier.align(Alignment.CenterEnd).width(if (menu == PlayerMenu.XRAY) 360.dp else 240.dp).background(MaterialTheme.colorScheme.surface).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                when (menu) {
                    // Speed rows have no key, so they are identified by position, which is stable
                    // because SPEEDS never changes.
                    PlayerMenu.SPEED -> items(SPEEDS.size, contentType = PlayerOverlaySpeedContentType(SPEEDS)) { index ->
                        PlayerOverlaySpeedItem(SPEEDS, state, firstOptionFocus, onSetSpeed, activeMenu).invoke(this, index)
                    }
                    PlayerMenu.ASPECT -> {
                        val modes = AspectMode.entries
                        // Rows are keyed by the enum name, unique per entry.
                        items(modes.size, key = AspectModeKey({ _, mode -> mode.name }, modes), contentType = AspectModeContentType(modes)) { index ->
                            AspectModeItem(modes, state, firstOptionFocus, onSetAspect, activeMenu)(this, index)
                        }
                    }
                    // Both panel builders live in PlayerOverlayPanels.kt and add their own heading
                    // and rows.
                    PlayerMenu.CHANNELS -> channelItems(state, firstOptionFocus, onSwitchChannel, activeMenu)
                    PlayerMenu.XRAY -> xrayItems(state, firstOptionFocus, onLoadSceneInfo, activeMenu)
                    PlayerMenu.AUDIO -> {
                        val tracks = state.audioTracks
                        // Audio rows have no key; each gets the index of the first selectable
                        // track, which is -1 when none is selectable.
                        items(tracks.size) { index ->
                            AudioTrackItem(tracks, state, tracks.indexOfFirst { it.selectable }, firstOptionFocus, onSelectAudio, activeMenu)(this, index)
                        }
                    }
                    PlayerMenu.SUBTITLES -> {
                        val tracks = state.subtitleTracks
                        // The Off option is always first and is the row given firstOptionFocus;
                        // track rows are not passed the requester.
                        item { SubtitlesOffOption(state, firstOptionFocus, onSelectSubtitle, activeMenu) }
                        items(tracks.size, key = SubtitleTrackKey({ _, track -> track.id }, tracks), contentType = SubtitleTrackContentType(tracks)) { index ->
                            SubtitleTrackItem(tracks, state, onSelectSubtitle, activeMenu)(this, index)
                        }
                        // Offset adjustment and the search button follow the track list, so they
                        // are reached after scrolling past every track.
                        item { SubtitleOffsetAndSearch(state, onAdjustSubtitleOffset, onResetSubtitleOffset, onSearchSubtitles) }
                    }
                    else -> Unit
                }
            }
        }
        // Placed unconditionally because UpNextCard itself returns without drawing unless a next
        // episode and a countdown value are both present.
        UpNextCard(state, onNextEpisode, onDismissNextEpisode, Modifier.align(Alignment.TopEnd).padding(24.dp))
        // Dismissing only clears the local flag; the dialog reads the live player and session id
        // each time it composes.
        if (diagnosticsOpen.value) {
            PlaybackDiagnosticsDialog(player = state.player, sessionId = state.session?.id, onDismiss = { diagnosticsOpen.value = false })
        }
    }
}

/**
 * The phase line: preparing, buffering or switching text, or the error with a retry button; a
 * message that did not stop playback (a subtitle search or offset change) shows on its own.
 */
@Composable
private fun PlayerStatus(state: PlayerUiState, onRetry: () -> Unit) {
    // Checked in order: an ERROR phase wins, then any other error message, so a message hides the
    // switching, preparing or buffering text.
    when {
        state.phase == PlaybackPhase.ERROR -> Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(state.errorMessage ?: stringResource(R.string.playback_failure_unknown), color = MaterialTheme.colorScheme.error)
            AppButton(onClick = onRetry, content = retryLabel)
        }
        // Reached when errorMessage is set while the phase is not ERROR, e.g. after a failed
        // subtitle search, so no retry button is shown.
        state.errorMessage != null -> Text(state.errorMessage, color = MaterialTheme.colorScheme.error)
        state.switching -> Text(stringResource(R.string.player_switching), color = Color.White)
        state.phase == PlaybackPhase.PREPARING -> Text(stringResource(R.string.player_preparing), color = Color.White)
        state.phase == PlaybackPhase.BUFFERING -> Text(stringResource(R.string.player_buffering), color = Color.White)
        else -> Unit
    }
}

/** Shows the controls again and restarts their idle timer. */
internal fun reveal(controlsVisible: MutableState<Boolean>, activityTick: MutableIntState) {
    // Setting true alone would not restart the timer when already visible; the tick bump below
    // does that.
    controlsVisible.value = true
    activityTick.intValue += 1
}

/** Picking an aspect applies it and closes the menu. */
internal fun aspectModeClick(onSetAspect: (AspectMode) -> Unit, mode: AspectMode, activeMenu: MutableState<PlayerMenu?>): () -> Unit = {
    activeMenu.value = null
    onSetAspect(mode)
}

/**
 * Only label is drawn as the row content.
 */
internal fun aspectModeLabel(mode: AspectMode, state: PlayerUiState, label: String): @Composable RowScope.() -> Unit = {
    Text(label)
}

/** Picking a speed applies it and closes the menu. */
internal class PlayerOverlaySpeedClick(
    private val onSetSpeed: (Float) -> Unit,
    private val option: Float,
    private val activeMenu: MutableState<PlayerMenu?>,
) : () -> Unit {
    /**
     * The menu is closed before the speed is applied, the same order as aspectModeClick.
     */
    override fun invoke() {
        activeMenu.value = null
        onSetSpeed(option)
    }
}

/** The speed as "1.25x"; whole speeds drop the decimals ("2x"). */
@Composable
internal fun PlayerOverlaySpeedLabel(option: Float, state: PlayerUiState) {
    // A remainder of zero marks a whole speed: 2f gives "2x" and 1f gives "1x", while 1.25f keeps
    // "1.25x" and 0.5f gives "0.5x".
    Text((if (option % 1f == 0f) option.toInt().toString() else option.toString()) + "x")
}
