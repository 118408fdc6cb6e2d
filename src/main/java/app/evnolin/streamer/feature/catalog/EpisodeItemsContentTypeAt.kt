/*
 * Turns a per-episode content-type function into one that takes a list index, by looking up
 * items[index] first.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbEpisodeDto

class EpisodeItemsContentTypeAt(
    private val contentType: Function1<TmdbEpisodeDto, Any?>,
    private val items: List<TmdbEpisodeDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
