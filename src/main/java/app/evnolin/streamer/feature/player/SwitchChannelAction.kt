/*
 * Runs when a channel row is picked: it first sets activeMenu to null, closing any open menu, and
 * then passes the row's channel to onSwitchChannel.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.runtime.MutableState
import app.evnolin.streamer.core.network.EpgChannelGuideDto

/**
 * Channel row selection callback in [PlayerOverlayScreen].
 */
internal class SwitchChannelAction(
    private val onSwitchChannel: (EpgChannelGuideDto) -> Unit,
    private val channel: EpgChannelGuideDto,
    private val activeMenu: MutableState<PlayerMenu?>,
) : () -> Unit {

    override fun invoke() {
        activeMenu.value = null
        onSwitchChannel(channel)
    }
}
