/*
 * Exposes a VodDiscoverViewModel as a (String, Int?, Int?) function; each call passes its
 * arguments to ensureLoaded as given, nulls included.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodEnsureLoadedRef(private val receiver: VodDiscoverViewModel) : (String, Int?, Int?) -> Unit {
    override fun invoke(presetType: String, listId: Int?, categoryId: Int?) {
        receiver.ensureLoaded(presetType, listId, categoryId)
    }
}
