/*
 * Exposes a VodDiscoverViewModel as a (String, Int?, Int?) function; each call passes its
 * arguments to ensureLoaded as given, nulls included.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodEnsureLoadedRef(private val receiver: VodDiscoverViewModel) : (String, Int?, Int?) -> Unit {
    override fun invoke(p1: String, p2: Int?, p3: Int?) {
        return receiver.ensureLoaded(p1, p2, p3)
    }
}
