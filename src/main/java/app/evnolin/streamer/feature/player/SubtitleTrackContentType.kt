/*
 * Maps a subtitle list index to its lazy-list content type; reading items[index] first makes an
 * out-of-range index throw.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto

class SubtitleTrackContentType (private val items: List<PlaybackSubtitleTrackDto>) : (Int) -> Any? {

    // Every subtitle option shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
