/*
 * Exposes PlayerViewModel.togglePause as a () -> Unit, with one call per invoke.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

class TogglePauseFunction(private val receiver: PlayerViewModel) : () -> Unit {
    override fun invoke() {
        receiver.togglePause()
    }
}
