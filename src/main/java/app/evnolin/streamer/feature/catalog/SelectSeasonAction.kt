/*
 * Adapts a one-argument season callback into a no-argument action bound to one season.
 */
package app.evnolin.streamer.feature.catalog

/**
 * No-arg season-select callback for a season chip; selects [season] when invoked.
 */
internal class SelectSeasonAction(private val onSelectSeason: (Int) -> Unit, private val season: Int) : () -> Unit {
    override fun invoke() = onSelectSeason(season)
}
