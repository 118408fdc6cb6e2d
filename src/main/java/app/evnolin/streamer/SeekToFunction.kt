/*
 * Forwards a Double position to seekTo as is, without clamping it here.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

class SeekToFunction(private val receiver: PlayerViewModel) : (Double) -> Unit {
    override fun invoke(position: Double) {
        receiver.seekTo(position)
    }
}
