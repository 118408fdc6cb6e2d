/*
 * Returns null for every index, but reads items[index] first, so an out-of-range index throws
 * IndexOutOfBoundsException instead of passing.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeRowOptionDto

class CatalogItemTypeFirst(
    private val items: List<HomeRowOptionDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // All items share the default content type; the lookup only checks the index.
        items[index]
        return null
    }
}
