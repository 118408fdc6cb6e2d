/*
 * Exposes a VodDiscoverViewModel as a (String) function; every call passes its text unchanged to
 * updateQuery.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodUpdateQueryRef(private val receiver: VodDiscoverViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        receiver.updateQuery(query)
    }
}
