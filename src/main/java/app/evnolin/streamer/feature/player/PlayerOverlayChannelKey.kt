/*
 * Turns a key function taking index and guide into one taking only the index, by reading items at
 * that index.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.EpgChannelGuideDto

internal class PlayerOverlayChannelKey(
    private val key: (Int, EpgChannelGuideDto) -> Any,
    private val items: List<EpgChannelGuideDto>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
