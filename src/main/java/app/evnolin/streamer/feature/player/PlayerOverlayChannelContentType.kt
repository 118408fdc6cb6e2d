/*
 * Content-type lambda for the channel-guide list; reading items first makes an out-of-range index
 * throw instead of returning null.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.EpgChannelGuideDto

// All items share the default content type.
internal class PlayerOverlayChannelContentType(
    private val items: List<EpgChannelGuideDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
