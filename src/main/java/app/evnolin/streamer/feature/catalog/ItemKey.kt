/*
 * Converts an item-based key function into an index-based one over a fixed list.
 */
package app.evnolin.streamer.feature.catalog

/**
 * Index-based `key` lookup: applies [key] to the item at the given index.
 */
private class ItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
