/*
 * Adapts the player view model's subtitle search into a no-argument function value.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class SearchSubtitles(
    private val viewModel: PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.searchSubtitles()
    }
}
