/*
 * Turns an index into a key by passing it and items[index] to the key function; an out-of-range
 * index throws.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeRowOptionDto

class CatalogItemKeyFirst(
    private val key: (Int, HomeRowOptionDto) -> Any?,
    private val items: List<HomeRowOptionDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
