/*
 * Maps an index to contentType(items[i]), turning a per-item content-type function into an
 * index-based one. An out-of-range index throws.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeMediaDto

private class ItemContentTypeOf(
    private val contentType: (HomeMediaDto) -> Any?,
    private val items: List<HomeMediaDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
