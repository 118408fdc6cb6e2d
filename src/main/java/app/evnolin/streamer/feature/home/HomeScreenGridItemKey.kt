/*
 * Adapts a key function of index and item into the index-only key lambda a lazy grid expects.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeMediaDto

class HomeScreenGridItemKey(
    private val key: (Int, HomeMediaDto) -> Any,
    private val items: List<HomeMediaDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
