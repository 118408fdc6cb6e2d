/*
 * Exposes a DetailViewModel as an (Int) function; each call passes its argument unchanged to
 * selectTmdbSeason.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

internal class DetailSelectTmdbSeasonRef(private val receiver: DetailViewModel) : (Int) -> Unit {
    override fun invoke(seasonNumber: Int) {
        receiver.selectTmdbSeason(seasonNumber)
    }
}
