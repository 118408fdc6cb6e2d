/*
 * Seeks and pauses from the d-pad, acting on KeyDown and ignoring KeyUp entirely. Left seeks back
 * 10, Right forward 10, and Center or Enter toggles pause; each also calls reveal with the shared
 * states.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Seek and pause key handler in [PlayerOverlayScreen].
 */
internal class PlayerSeekKeyHandler(
    private val onSeekBy: (Double) -> Unit,
    private val onTogglePause: () -> Unit,
    private val controlsVisible: MutableState<Boolean>,
    private val activityTick: MutableIntState,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // A held key sends repeated KeyDown events, so holding Left or Right keeps seeking in
        // 10-unit steps.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.DirectionLeft -> {
                onSeekBy(-10.0)
                reveal(controlsVisible, activityTick)
                return true
            }
            Key.DirectionRight -> {
                onSeekBy(10.0)
                reveal(controlsVisible, activityTick)
                return true
            }
            Key.DirectionCenter, Key.Enter -> {
                onTogglePause()
                reveal(controlsVisible, activityTick)
                return true
            }
            else -> return false
        }
    }
}
