/*
 * Turns PlayerViewModel.stop into a () -> Unit that keeps a reference to its view model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

class StopFunction(private val receiver: PlayerViewModel) : () -> Unit {
    override fun invoke() {
        receiver.stop()
    }
}
