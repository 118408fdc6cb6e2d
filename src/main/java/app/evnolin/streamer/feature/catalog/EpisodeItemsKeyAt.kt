/*
 * Turns a per-episode key function into an index-based one by passing items[index] to key.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbEpisodeDto

class EpisodeItemsKeyAt(
    private val key: Function1<TmdbEpisodeDto, Any?>,
    private val items: List<TmdbEpisodeDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
