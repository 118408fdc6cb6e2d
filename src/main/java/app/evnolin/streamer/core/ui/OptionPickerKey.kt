/*
 * Turns a key function of index and item into an index-only key lookup.
 */
package app.evnolin.streamer.core.ui

private class OptionPickerKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
