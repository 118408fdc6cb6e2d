/*
 * No-argument function value that resets the player's subtitle offset through its view model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class ResetSubtitleOffset(
    private val viewModel: PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resetSubtitleOffset()
    }
}
