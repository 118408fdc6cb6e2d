/*
 * Wraps a HomeViewModel as a no-argument function that calls clearNotice on each invocation.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

internal class HomeClearNoticeRef(private val receiver: HomeViewModel) : () -> Unit {
    override fun invoke() {
        receiver.clearNotice()
    }
}
