/*
 * Exposes a HomeViewModel as an (Int) function; each call passes its argument unchanged to
 * openHistory.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

internal class HomeOpenHistoryRef(private val receiver: HomeViewModel) : (Int) -> Unit {
    override fun invoke(page: Int) {
        receiver.openHistory(page)
    }
}
