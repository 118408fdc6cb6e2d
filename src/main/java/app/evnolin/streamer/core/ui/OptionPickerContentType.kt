/*
 * Index-to-content-type lookup for the option list that maps every index to null.
 */
package app.evnolin.streamer.core.ui

private class OptionPickerContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Looks the item up (bounds check) but assigns no content type.
        items[i]
        return null
    }
}
