/*
 * Content-type lambda for a lazy grid; items[index] is read, so an out-of-range index throws
 * before null is returned.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeMediaDto

class HomeScreenGridItemType(
    private val items: List<HomeMediaDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is looked up, but every item shares the default null content type.
        items[index]
        return null
    }
}
