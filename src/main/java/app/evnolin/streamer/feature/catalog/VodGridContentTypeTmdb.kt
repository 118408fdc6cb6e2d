/*
 * Gives the grid a content type per index by indexing into items and returning null for every
 * valid index; an out-of-range index throws.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodDiscoverItemDto

class VodGridContentTypeTmdb(
    private val items: List<VodDiscoverItemDto>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is assigned.
        items[index]
        return null
    }
}
