package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.SceneMusicDto

/**
 * Adapts an (index, track) key function to the index-only form a lazy list key takes, reading the
 * track from items.
 */
internal class PlayerOverlayMusicKey(
    private val key: (Int, SceneMusicDto) -> Any,
    private val items: List<SceneMusicDto>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
