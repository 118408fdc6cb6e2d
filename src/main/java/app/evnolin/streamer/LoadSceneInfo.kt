/*
 * Function value forwarding an optional time in seconds, null included, to the player view model's
 * scene-info load.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.player.PlayerViewModel

private class LoadSceneInfo(
    private val viewModel: PlayerViewModel,
) : (Double?) -> Unit {
    override fun invoke(atSeconds: Double?) {
        viewModel.loadSceneInfo(atSeconds)
    }
}
