/*
 * No-argument function value that calls the player view model's next-episode dismissal.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class DismissNextEpisode(
    private val viewModel: PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissNextEpisode()
    }
}
