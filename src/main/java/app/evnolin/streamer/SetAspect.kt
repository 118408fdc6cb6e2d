/*
 * Function value that passes a chosen aspect mode straight to the player view model, unchanged.
 */
package app.evnolin.streamer

import app.evnolin.streamer.core.playback.AspectMode
import app.evnolin.streamer.feature.player.PlayerViewModel

private class SetAspect(
    private val viewModel: PlayerViewModel,
) : (AspectMode) -> Unit {
    override fun invoke(aspect: AspectMode) {
        viewModel.setAspect(aspect)
    }
}
