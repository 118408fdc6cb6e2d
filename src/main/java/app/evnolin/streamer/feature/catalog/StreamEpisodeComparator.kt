/*
 * Breaks the wrapped comparator's ties by episode, lowest first, so wrapping season ordering gives
 * S1E2 before S2E1, and S1E1 before S1E2.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.StreamDto
import java.util.Comparator

/** Episode ascending once the previous comparator ties. */
class StreamEpisodeComparator(
    private val previous: Comparator<StreamDto>,
) : Comparator<StreamDto> {
    override fun compare(
        o1: StreamDto,
        o2: StreamDto,
    ): Int {
        val prev = previous.compare(o1, o2)
        if (prev != 0) return prev
        return compareValues(o1.episode, o2.episode)
    }
}
