/*
 * Forwards a Double delta to seekBy unchanged, and negative values pass through too.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

class SeekByFunction(private val receiver: PlayerViewModel) : (Double) -> Unit {
    override fun invoke(delta: Double) {
        receiver.seekBy(delta)
    }
}
