/*
 * Exposes a DetailViewModel as an (Int) function; each call passes its argument unchanged to
 * selectStreamSeason.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.catalog.DetailViewModel

internal class DetailSelectStreamSeasonRef(private val receiver: DetailViewModel) : (Int) -> Unit {
    override fun invoke(season: Int) {
        receiver.selectStreamSeason(season)
    }
}
