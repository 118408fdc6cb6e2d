/*
 * Orders streams by season number, lowest first, and can be passed as the previous comparator to
 * episode ordering.
 */
package app.evnolin.streamer.feature.catalog

import app.evnolin.streamer.core.network.StreamDto
import java.util.Comparator

/** Season ascending. */
class StreamSeasonComparator : Comparator<StreamDto> {
    override fun compare(
        o1: StreamDto,
        o2: StreamDto,
    ): Int = compareValues(o1.season, o2.season)
}
