/*
 * Draws the actor at index inside XRayFocusCard via PlayerOverlayActorCard; unlike the button rows
 * it sets no focus requester or click handler.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.evnolin.streamer.core.network.SceneActorDto

internal class PlayerOverlayActorItem(
    private val items: List<SceneActorDto>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val actor = items[index]
        XRayFocusCard { PlayerOverlayActorCard(actor) }
    }
}
