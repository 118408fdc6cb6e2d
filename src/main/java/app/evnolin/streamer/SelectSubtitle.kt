/*
 * Wraps the player view model's subtitle selection as a function value, forwarding a null key
 * unchanged.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class SelectSubtitle(
    private val viewModel: PlayerViewModel,
) : (String?) -> Unit {
    override fun invoke(trackId: String?) {
        viewModel.selectSubtitle(trackId)
    }
}
