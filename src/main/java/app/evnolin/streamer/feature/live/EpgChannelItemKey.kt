/*
 * Looks up the item at an index and passes both to key.
 */
package app.evnolin.streamer.feature.live

internal class EpgChannelItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
