/*
 * Decides how the player overlay reacts to a remote key, checking in a fixed order: play/pause,
 * then rewind and fast-forward on non-live streams, then channel zapping with Up/Down, then
 * revealing hidden controls with any d-pad key. A consumed key returns true on both KeyDown and
 * KeyUp, but the action only runs on KeyUp, so a press fires once. Each action passes the shared
 * controlsVisible and activityTick states to reveal. An unhandled key returns false on both
 * halves, and its KeyUp still increments activityTick.
 */
package app.evnolin.streamer.feature.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler for the player overlay in [PlayerOverlayScreen].
 */
internal class PlayerOverlayKeyHandler(
    private val onTogglePause: () -> Unit,
    private val isLive: Boolean,
    private val onSeekBy: (Double) -> Unit,
    private val showControls: Boolean,
    private val state: PlayerUiState,
    private val onZapChannel: (Int) -> Unit,
    private val controlsVisible: MutableState<Boolean>,
    private val activityTick: MutableIntState,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val code = event.nativeKeyEvent.keyCode
        // Play/pause is checked before any showControls test, so it toggles whether the controls
        // are hidden or shown.
        if (code == AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (event.type == KeyEventType.KeyUp) {
                onTogglePause()
                reveal(controlsVisible, activityTick)
            }
            return true
        }
        // On a live stream, rewind and fast-forward fall through all later branches, return false
        // and only increment activityTick on KeyUp.
        if (code == AndroidKeyEvent.KEYCODE_MEDIA_REWIND && !isLive) {
            if (event.type == KeyEventType.KeyUp) {
                onSeekBy(-10.0)
                reveal(controlsVisible, activityTick)
            }
            return true
        }
        if (code == AndroidKeyEvent.KEYCODE_MEDIA_FAST_FORWARD && !isLive) {
            if (event.type == KeyEventType.KeyUp) {
                onSeekBy(30.0)
                reveal(controlsVisible, activityTick)
            }
            return true
        }
        // Zapping needs hidden controls, a live stream and more than one miniEpg channel; a null
        // miniEpg counts as zero. With one channel, Up skips this branch and is caught by the
        // reveal branch below.
        if (!showControls && isLive && (state.miniEpg?.channels?.size ?: 0) > 1) {
            if (event.key == Key.DirectionUp) {
                if (event.type == KeyEventType.KeyUp) {
                    onZapChannel(-1)
                    reveal(controlsVisible, activityTick)
                }
                return true
            }
            if (event.key == Key.DirectionDown) {
                if (event.type == KeyEventType.KeyUp) {
                    onZapChannel(1)
                    reveal(controlsVisible, activityTick)
                }
                return true
            }
        }
        if (!showControls &&
            event.key in
            listOf(
                Key.DirectionCenter,
                Key.Enter,
                Key.DirectionUp,
                Key.DirectionDown,
                Key.DirectionLeft,
                Key.DirectionRight,
            )
        ) {
            if (event.type == KeyEventType.KeyUp) {
                reveal(controlsVisible, activityTick)
            }
            return true
        }
        // This is the fallback for every key that no branch above consumed.
        if (event.type == KeyEventType.KeyUp) {
            activityTick.intValue += 1
        }
        return false
    }
}
