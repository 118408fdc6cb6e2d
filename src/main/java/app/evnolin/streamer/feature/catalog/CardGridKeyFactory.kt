/*
 * Maps an index to a grid key by applying key to the index and the item at that index.
 */
package app.evnolin.streamer.feature.catalog

private class CardGridKeyFactory(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
