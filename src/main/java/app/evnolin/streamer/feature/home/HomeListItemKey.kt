/*
 * Maps a list index to its lazy-list key by passing the index and its HomeListDto to key.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeListDto

class HomeListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<HomeListDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
