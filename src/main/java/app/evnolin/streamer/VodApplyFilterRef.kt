/*
 * Lets a VodDiscoverViewModel act as a function that takes a VodDiscoverFilter, which each call
 * hands straight to applyFilter.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.VodDiscoverFilter
import app.evnolin.streamer.feature.catalog.VodDiscoverViewModel

internal class VodApplyFilterRef(private val receiver: VodDiscoverViewModel) : (VodDiscoverFilter) -> Unit {
    override fun invoke(filter: VodDiscoverFilter) {
        receiver.applyFilter(filter)
    }
}
