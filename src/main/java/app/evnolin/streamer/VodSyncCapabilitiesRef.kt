/*
 * Exposes a VodDiscoverViewModel as a two-flag function, forwarding both Boolean values in their
 * original order to syncCapabilities.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodSyncCapabilitiesRef(private val receiver: VodDiscoverViewModel) : (Boolean, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean) {
        return receiver.syncCapabilities(p1, p2)
    }
}
