/*
 * Wraps a HomeViewModel as a no-argument function whose every call runs closeHistory.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

internal class HomeCloseHistoryRef(private val receiver: HomeViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeHistory()
    }
}
