/*
 * Exposes refreshLive as a () -> Unit value, with one view-model call per invoke.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class RefreshLiveFunction(private val receiver: LiveAndPlaylistsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refreshLive()
    }
}
