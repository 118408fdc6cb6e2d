/*
 * Turns a per-card key function into an index-based one by passing items[index] to key.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbRelatedCardDto

class RelatedItemsKeyAt(
    private val key: Function1<TmdbRelatedCardDto, Any?>,
    private val items: List<TmdbRelatedCardDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
