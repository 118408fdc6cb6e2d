/*
 * Wraps LiveAndPlaylistsViewModel as a plain () -> Unit that calls ensureLiveLoaded on each
 * invocation.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.live.LiveAndPlaylistsViewModel

class EnsureLiveLoadedFunction(private val receiver: LiveAndPlaylistsViewModel) : () -> Unit {
    override fun invoke() {
        receiver.ensureLiveLoaded()
    }
}
