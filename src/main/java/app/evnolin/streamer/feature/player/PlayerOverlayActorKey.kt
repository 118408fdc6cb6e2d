package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.SceneActorDto

/**
 * Adapts an (index, actor) key function to the index-only form a lazy list key takes, reading the
 * actor from items.
 */
internal class PlayerOverlayActorKey(
    private val key: (Int, SceneActorDto) -> Any,
    private val items: List<SceneActorDto>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
