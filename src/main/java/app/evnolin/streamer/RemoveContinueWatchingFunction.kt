/*
 * Passes a content key unchanged to removeContinueWatching, without checking whether it is empty or
 * well formed.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

class RemoveContinueWatchingFunction(private val receiver: HomeViewModel) : (String) -> Unit {
    override fun invoke(contentKey: String) {
        receiver.removeContinueWatching(contentKey)
    }
}
