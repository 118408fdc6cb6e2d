/*
 * A key function that ignores its argument and always returns null.
 */
package app.evnolin.streamer.feature.home

private data object NullItemKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
