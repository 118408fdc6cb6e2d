/*
 * Turns a key function that needs both index and item into the index-only key lookup a lazy grid
 * takes, fetching items[index] first.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.VodDiscoverItemDto

class VodGridKeyLookup(
    private val key: (Int, VodDiscoverItemDto) -> Any,
    private val items: List<VodDiscoverItemDto>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
