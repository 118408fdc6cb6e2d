/*
 * Wraps another comparator and, only when it returns zero, orders sources by their cached value,
 * descending.
 */
package app.evnolin.streamer.feature.catalog

import java.util.Comparator

/** Cached sources first once the previous comparator ties. */
class CachedDescendingComparator(
    private val previous: Comparator<RankedSource>,
) : Comparator<RankedSource> {
    override fun compare(
        o1: RankedSource,
        o2: RankedSource,
    ): Int {
        val prev = previous.compare(o1, o2)
        if (prev != 0)
            return prev
        // Swapped arguments put the larger cached value first.
        return compareValues(o2.source.cached, o1.source.cached)
    }
}
