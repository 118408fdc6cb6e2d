/*
 * Same newest-first lastWatched ordering as the ranked variant, but applied directly to
 * TmdbSourceDto without a RankedSource wrapper.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.TmdbSourceDto
import java.util.Comparator

class SourceLastWatchedDescendingComparator : Comparator<TmdbSourceDto> {
    override fun compare(
        o1: TmdbSourceDto,
        o2: TmdbSourceDto,
    ): Int = compareValues(o2.lastWatched, o1.lastWatched)
}
