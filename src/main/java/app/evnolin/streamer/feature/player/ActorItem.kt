/*
 * Renders the actor at a given list index as an X-ray focus card, built from actorCardContent, for
 * use as a lazy list item lambda.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.evnolin.streamer.core.network.SceneActorDto

class ActorItem (private val items: List<SceneActorDto>) : @androidx.compose.runtime.Composable
    (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list's item count must match this list.
        val actor = items[index]
        XRayFocusCard(content = actorCardContent(actor))
    }
}
