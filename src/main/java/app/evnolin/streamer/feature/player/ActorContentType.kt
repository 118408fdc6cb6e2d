/*
 * Acts as the index-to-content-type function for the actor list; reading items[index] still makes
 * an out-of-range index throw.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.SceneActorDto

class ActorContentType (private val items: List<SceneActorDto>) : (Int) -> Any? {

    // Every actor card shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
