/*
 * Wraps a VodDiscoverViewModel as a no-argument function; each invocation delegates directly to
 * markItemCompleted.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodMarkItemCompletedRef(private val receiver: VodDiscoverViewModel) : () -> Unit {
    override fun invoke() {
        receiver.markItemCompleted()
    }
}
