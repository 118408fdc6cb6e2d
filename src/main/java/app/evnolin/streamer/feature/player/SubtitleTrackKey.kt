/*
 * Adapts a key function that takes an index and a subtitle track into the index-only key function
 * a lazy list expects.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaybackSubtitleTrackDto

class SubtitleTrackKey (private val keyOf: (Int, PlaybackSubtitleTrackDto) -> Any, private val items: List<PlaybackSubtitleTrackDto>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val track = items[index]
        return keyOf(index, track)
    }
}
