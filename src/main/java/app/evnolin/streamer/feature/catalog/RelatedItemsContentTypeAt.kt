/*
 * Turns a per-card content-type function into one that takes a list index, by looking up
 * items[index] first.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbRelatedCardDto

class RelatedItemsContentTypeAt(
    private val contentType: Function1<TmdbRelatedCardDto, Any?>,
    private val items: List<TmdbRelatedCardDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
