/*
 * Packages resetEpgWindowToNow as a () -> Unit so it can be handed around like a lambda.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class ResetEpgWindowToNowFunction(private val receiver: LiveAndPlaylistsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.resetEpgWindowToNow()
    }
}
