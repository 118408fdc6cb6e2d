/*
 * Adapts HomeViewModel.openContinueMenu to a (HomeMediaDto) -> Unit, handing the given media
 * object straight through.
 */
package app.evnolin.streamer

import app.evnolin.streamer.core.network.HomeMediaDto
import app.evnolin.streamer.feature.home.HomeViewModel

class OpenContinueMenuFunction(private val receiver: HomeViewModel) : (HomeMediaDto) -> Unit {
    override fun invoke(media: HomeMediaDto) {
        receiver.openContinueMenu(media)
    }
}
