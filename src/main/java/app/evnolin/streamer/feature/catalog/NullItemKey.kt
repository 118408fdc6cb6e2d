/*
 * Key function that ignores its argument and returns null for every item.
 */
package app.evnolin.streamer.feature.catalog

/**
 * Per-item default lambda of the episode list's `items` call; always yields null.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
