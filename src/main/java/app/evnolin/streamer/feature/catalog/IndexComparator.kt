/*
 * Last tie-break in a comparator chain: when the wrapped comparator ties, the lower original index
 * comes first, so the input order is kept.
 */
package app.evnolin.streamer.feature.catalog

import java.util.Comparator

/** Index tie-break ascending. */
class IndexComparator(
    private val previous: Comparator<RankedSource>,
) : Comparator<RankedSource> {
    override fun compare(
        o1: RankedSource,
        o2: RankedSource,
    ): Int {
        val prev = previous.compare(o1, o2)
        if (prev != 0) return prev
        return compareValues(o1.index, o2.index)
    }
}
