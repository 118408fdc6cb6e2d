/*
 * Turns a key function of index and aspect mode into the index-only key function a lazy list
 * expects.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.playback.AspectMode

class AspectModeKey (private val keyOf: (Int, AspectMode) -> Any, private val items: List<AspectMode>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val mode = items[index]
        return keyOf(index, mode)
    }
}
