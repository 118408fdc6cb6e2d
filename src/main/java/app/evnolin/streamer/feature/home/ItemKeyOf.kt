/*
 * Turns a per-item key function into an index-based one by looking up items[i]. An out-of-range i
 * throws.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeMediaDto

private class ItemKeyOf(
    private val key: (HomeMediaDto) -> Any?,
    private val items: List<HomeMediaDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
