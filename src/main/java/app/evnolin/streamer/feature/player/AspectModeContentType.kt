/*
 * Gives each aspect mode index its lazy-list content type; reading items[index] first makes an
 * out-of-range index throw.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.playback.AspectMode

class AspectModeContentType (private val items: List<AspectMode>) : (Int) -> Any? {

    // Every aspect option shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
