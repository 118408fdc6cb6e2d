/*
 * Adapts an (index, episode) key function to an index-only one by reading items at index.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.NextEpisodeResponseDto

private class PlayerOverlayNextEpisodeKey(
    private val key: (Int, NextEpisodeResponseDto) -> Any,
    private val items: List<NextEpisodeResponseDto>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
