/*
 * Reads the item at the index, so a bad index throws, then always returns null.
 */
package app.evnolin.streamer.feature.live

internal class PlaylistItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
