/*
 * Turns a grid index into a lazy-grid content type by reading items at that index and returning
 * null, so an out-of-range index throws.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodDiscoverItemDto

class VodGridContentTypeLocal(
    private val items: List<VodDiscoverItemDto>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is assigned.
        items[index]
        return null
    }
}
