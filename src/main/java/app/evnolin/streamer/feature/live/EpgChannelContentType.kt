/*
 * Casts each item to PreparedEpgChannel, which throws on any other type, and gives every item one
 * fixed content type.
 */
package app.evnolin.streamer.feature.live

internal class EpgChannelContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i] as PreparedEpgChannel
        return "epg-channel"
    }
}
