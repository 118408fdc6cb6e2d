/*
 * Decorates another comparator, passing its nonzero result through unchanged and breaking its ties
 * by subtitleRank, with lower ranks sorting first.
 */
package app.evnolin.streamer.feature.catalog

import java.util.Comparator

/** Subtitle rank ascending once the previous comparator ties. */
class SubtitleRankComparator(
    private val previous: Comparator<RankedSource>,
) : Comparator<RankedSource> {
    override fun compare(
        o1: RankedSource,
        o2: RankedSource,
    ): Int {
        val prev = previous.compare(o1, o2)
        if (prev != 0) return prev
        return compareValues(o1.subtitleRank, o2.subtitleRank)
    }
}
