/*
 * Hands a PlaybackRequest to PlayerViewModel.play unchanged, so the play call can be passed around
 * as a (PlaybackRequest) -> Unit.
 */
package app.evnolin.streamer

import app.evnolin.streamer.core.playback.PlaybackRequest
import app.evnolin.streamer.feature.player.PlayerViewModel

class PlayFunction(private val receiver: PlayerViewModel) : (PlaybackRequest) -> Unit {
    override fun invoke(request: PlaybackRequest) {
        receiver.play(request)
    }
}
