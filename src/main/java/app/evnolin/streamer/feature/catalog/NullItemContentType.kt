/*
 * Content-type function that ignores its argument and returns null for every item.
 */
package app.evnolin.streamer.feature.catalog

/**
 * Per-item default lambda of a nested `items` call in the stream detail body; always yields null.
 */
private object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
