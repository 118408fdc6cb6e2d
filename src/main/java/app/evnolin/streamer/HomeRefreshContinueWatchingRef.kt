/*
 * Wraps a HomeViewModel as a no-argument function; each invocation simply delegates to
 * refreshContinueWatchingIfNeeded.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

internal class HomeRefreshContinueWatchingRef(private val receiver: HomeViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refreshContinueWatchingIfNeeded()
    }
}
