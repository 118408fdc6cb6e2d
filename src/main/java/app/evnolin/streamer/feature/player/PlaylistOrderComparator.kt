/*
 * Orders playlist entries by their order field, ascending, ranking null before any value.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaylistDto

class PlaylistOrderComparator : Comparator<PlaylistDto> {
    override fun compare(
        a: PlaylistDto,
        b: PlaylistDto,
    ): Int {
        return compareValues(a.order, b.order)
    }
}
