/*
 * Chains a ranking step after another comparator: the wrapped comparator decides first, and only
 * its ties fall through to a lower-audioRank-first comparison.
 */
package app.evnolin.streamer.feature.catalog

import java.util.Comparator

/** Audio rank ascending once the previous comparator ties. */
class AudioRankComparator(
    private val previous: Comparator<RankedSource>,
) : Comparator<RankedSource> {
    override fun compare(
        o1: RankedSource,
        o2: RankedSource,
    ): Int {
        val prev = previous.compare(o1, o2)
        if (prev != 0) return prev
        return compareValues(o1.audioRank, o2.audioRank)
    }
}
