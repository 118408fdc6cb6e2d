/*
 * Function value taking a channel guide entry and handing it to the player view model to switch
 * live channels, with no checks of its own.
 */
package app.evnolin.streamer

import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.feature.player.PlayerViewModel

private class SwitchLiveChannel(
    private val viewModel: PlayerViewModel,
) : (EpgChannelGuideDto) -> Unit {
    override fun invoke(channel: EpgChannelGuideDto) {
        viewModel.switchLiveChannel(channel)
    }
}
