/*
 * Adapts a two-argument key function into a lookup by index alone.
 */
package app.evnolin.streamer.feature.live

internal class PlaylistItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
