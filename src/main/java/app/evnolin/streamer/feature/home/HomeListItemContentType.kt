/*
 * Gives every home row the same null content type, after looking up the index in items.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeListDto

class HomeListItemContentType(
    private val items: List<HomeListDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
