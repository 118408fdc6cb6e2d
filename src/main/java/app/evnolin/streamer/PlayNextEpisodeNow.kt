/*
 * No-argument function value that tells the player view model to play the next episode now.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class PlayNextEpisodeNow(
    private val viewModel: PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.playNextEpisodeNow()
    }
}
