/*
 * Function value forwarding a playback speed as a Float to the player view model.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class SetSpeed(
    private val viewModel: PlayerViewModel,
) : (Float) -> Unit {
    override fun invoke(speed: Float) {
        viewModel.setSpeed(speed)
    }
}
