/*
 * Orders ranked sources by their underlying source's lastWatched value, newest first, by swapping
 * the compareValues arguments.
 */
package app.evnolin.streamer.feature.catalog

import java.util.Comparator

/** Last-watched descending (last-watched sources first). */
class LastWatchedDescendingComparator : Comparator<RankedSource> {
    override fun compare(
        o1: RankedSource,
        o2: RankedSource,
    ): Int = compareValues(o2.source.lastWatched, o1.source.lastWatched)
}
