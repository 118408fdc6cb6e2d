/*
 * Content-type lambda for the music list; the items lookup makes a bad index throw, otherwise
 * null.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.SceneMusicDto

// All items share the default content type.
internal class PlayerOverlayMusicContentType(
    private val items: List<SceneMusicDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
