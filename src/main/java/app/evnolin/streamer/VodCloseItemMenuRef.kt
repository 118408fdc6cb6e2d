/*
 * Wraps a VodDiscoverViewModel as a no-argument function that calls closeItemMenu on every
 * invocation.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodCloseItemMenuRef(private val receiver: VodDiscoverViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeItemMenu()
    }
}
