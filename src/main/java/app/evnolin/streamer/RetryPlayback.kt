/*
 * No-argument function value that asks the player view model to retry.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class RetryPlayback(
    private val viewModel: PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
