/*
 * Gives every episode a null content type, so all episodes share one type.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbEpisodeDto

object EpisodeItemsNullType : Function1<TmdbEpisodeDto, Nothing?> {
    override fun invoke(it: TmdbEpisodeDto): Nothing? = null
}
