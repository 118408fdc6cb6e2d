/*
 * Converts an item-based content-type function into an index-based one over a fixed list.
 */
package app.evnolin.streamer.feature.catalog

/**
 * Index-based `contentType` lookup: applies [contentType] to the item at the given index.
 */
private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index 0 passes items[0] to contentType; an out-of-range index throws first.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
