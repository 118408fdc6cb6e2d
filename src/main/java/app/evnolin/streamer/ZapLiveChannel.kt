/*
 * Function value passing a signed Int step to the player view model to zap live channels.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class ZapLiveChannel(
    private val viewModel: PlayerViewModel,
) : (Int) -> Unit {
    override fun invoke(delta: Int) {
        viewModel.zapLiveChannel(delta)
    }
}
