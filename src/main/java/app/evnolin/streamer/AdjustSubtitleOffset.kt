/*
 * Function value that forwards a relative subtitle offset change, in seconds, to the player view
 * model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class AdjustSubtitleOffset(
    private val viewModel: PlayerViewModel,
) : (Double) -> Unit {
    override fun invoke(deltaSeconds: Double) {
        viewModel.adjustSubtitleOffset(deltaSeconds)
    }
}
