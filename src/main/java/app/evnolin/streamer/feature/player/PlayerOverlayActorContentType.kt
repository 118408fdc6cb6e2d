/*
 * Content-type lambda for the actor list; the items lookup makes a bad index throw, otherwise
 * null.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.SceneActorDto

// All items share the default content type.
internal class PlayerOverlayActorContentType(
    private val items: List<SceneActorDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
