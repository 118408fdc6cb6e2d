/*
 * Exposes a VodDiscoverViewModel as a two-flag function, forwarding both Boolean values in their
 * original order to syncCapabilities.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodSyncCapabilitiesRef(private val receiver: VodDiscoverViewModel) : (Boolean, Boolean) -> Unit {
    override fun invoke(hasTmdb: Boolean, canContinueToTmdb: Boolean) {
        receiver.syncCapabilities(hasTmdb, canContinueToTmdb)
    }
}
