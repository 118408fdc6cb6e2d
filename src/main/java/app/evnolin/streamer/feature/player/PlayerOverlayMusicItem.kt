/*
 * Draws the track at index inside XRayFocusCard via PlayerOverlayMusicCard; unlike the button rows
 * it sets no focus requester or click handler.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.evnolin.streamer.core.network.SceneMusicDto

internal class PlayerOverlayMusicItem(
    private val items: List<SceneMusicDto>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val track = items[index]
        XRayFocusCard { PlayerOverlayMusicCard(track) }
    }
}
