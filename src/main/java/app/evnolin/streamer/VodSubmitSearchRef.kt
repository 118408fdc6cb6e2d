/*
 * Wraps a VodDiscoverViewModel as a no-argument function that calls submitSearch on every
 * invocation.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodSubmitSearchRef(private val receiver: VodDiscoverViewModel) : () -> Unit {
    override fun invoke() {
        receiver.submitSearch()
    }
}
