/*
 * Forwards a Long delta to shiftEpgWindow as is; neither its sign nor its size is checked here.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class ShiftEpgWindowFunction(private val receiver: LiveAndPlaylistsViewModel) : (Long) -> Unit {
    override fun invoke(delta: Long) {
        receiver.shiftEpgWindow(delta)
    }
}
