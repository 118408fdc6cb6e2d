/*
 * Exposes a DetailViewModel as an (Int) function; each call passes its argument unchanged to
 * selectTmdbEpisode.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

internal class DetailSelectTmdbEpisodeRef(private val receiver: DetailViewModel) : (Int) -> Unit {
    override fun invoke(episodeNumber: Int) {
        receiver.selectTmdbEpisode(episodeNumber)
    }
}
